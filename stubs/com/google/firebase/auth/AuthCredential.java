// Stand-in for Firebase Auth (sign-in service): a credential; only e-mail/password ones exist here.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
