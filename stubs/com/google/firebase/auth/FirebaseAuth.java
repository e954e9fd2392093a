// Stand-in for Firebase Auth (sign-in service): in-memory accounts, process-wide, no network.
// Tasks come back already completed (listeners still run on the main thread, as Tasks does).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** E-mail accounts by lower-cased e-mail. Anonymous users live only as the current user. */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Returns the signed-in anonymous user if there is one, otherwise signs in a new one. */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(this);
        }
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(key(email));
        // Both failures are plain FirebaseException here, while Firebase Auth raises
        // FirebaseAuthInvalidUserException and FirebaseAuthInvalidCredentialsException for them.
        if (user == null) {
            return Tasks.forException(new FirebaseException("There is no user with this e-mail."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseException("The password is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }

    boolean link(FirebaseUser user, AuthCredential credential) {
        if (!user.isAnonymous() || accounts.containsKey(key(credential.email))) {
            return false;
        }
        user.email = credential.email;
        user.password = credential.password;
        accounts.put(key(credential.email), user);
        return true;
    }

    void remove(FirebaseUser user) {
        if (user.email != null) {
            accounts.remove(key(user.email));
        }
        if (currentUser == user) {
            currentUser = null;
        }
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }
}
