// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): a path to read, write and listen to.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        // No key check here, where Firebase throws DatabaseException for '.', '#', '$', '[' or ']'
        // in a path.
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    public String getKey() {
        String[] parts = FirebaseDatabase.split(path);
        return parts.length == 0 ? null : parts[parts.length - 1];
    }

    /** Writes the value (an object is mapped to a tree through Gson); null removes the node. */
    public Task<Void> setValue(Object value) {
        database.write(path, java.util.Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    /** Writes each value at its path relative to this one, as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        database.write(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
