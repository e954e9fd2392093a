// Stand-in for Firebase Auth (sign-in service): the result of a sign-in or link.
package com.google.firebase.auth;

public class AuthResult {
}
