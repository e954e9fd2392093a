// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): listeners on one path.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Called with the current data now (on the main looper) and again after every change under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    /** Called once, on the main looper, with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    /** onChildAdded for each present child now, then added, changed and removed children as they change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        // Children come in String order, so "10" precedes "2", where Firebase puts integer-like
        // keys first in numeric order.
        database.listen(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
