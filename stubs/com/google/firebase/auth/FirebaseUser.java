// Stand-in for Firebase Auth (sign-in service): a user account held in memory by FirebaseAuth.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    String email;
    String password;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** Anonymous until an e-mail credential is linked. */
    public boolean isAnonymous() {
        return email == null;
    }

    /** Removes the account; when it is the current user, that user is signed out. */
    public Task<Void> delete() {
        // Always succeeds here, where Firebase may first require a recent sign-in.
        auth.remove(this);
        return Tasks.forResult(null);
    }

    /** Gives an anonymous user the credential's e-mail and password; fails if the e-mail is taken. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (!auth.link(this, credential)) {
            return Tasks.forException(new FirebaseException("This credential is already associated with a different user account."));
        }
        return Tasks.forResult(new AuthResult());
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (email == null || !email.equalsIgnoreCase(credential.email) || !password.equals(credential.password)) {
            return Tasks.forException(new FirebaseException("The password is invalid."));
        }
        return Tasks.forResult(null);
    }

    /**
     * Accepts any password, where Firebase rejects one under six characters with
     * FirebaseAuthWeakPasswordException.
     */
    public Task<Void> updatePassword(String password) {
        if (email == null) {
            return Tasks.forException(new FirebaseException("This user has no password."));
        }
        this.password = password;
        return Tasks.forResult(null);
    }
}
