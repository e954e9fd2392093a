// Stand-in for Firebase Realtime Database (see FirebaseDatabase.java): an error passed to onCancelled.
package com.google.firebase.database;

/**
 * Empty in this stub, unlike Firebase's, which carries getCode and getMessage.
 */
public class DatabaseError {
}
