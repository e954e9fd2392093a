// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): an immutable copy of the data at one path.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String name = key;
        for (String part : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            name = part;
        }
        return new DataSnapshot(name, node);
    }

    /** The data as Firebase gives it: Map for an object, String, Long, Double or Boolean for a leaf, null if none. */
    public Object getValue() {
        // Gives a Map even for array-like data, where Firebase gives a List.
        return FirebaseDatabase.copy(value);
    }

    /** The data mapped onto a class through Gson, null if there is none. */
    public <T> T getValue(Class<T> type) {
        // Gson maps fields, unlike Firebase's mapping through getters and a no-argument
        // constructor.
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.toJson(value), type);
    }
}
