/** Stand-in for the Firebase Auth credential: carries the Google id token ("<email>|<display name>" here). */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
