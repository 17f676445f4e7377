/**
 * Stand-in for a Google account after sign-in (play-services-auth is not served). The id is the
 * email; the id token is "<email>|<display name>", which the Firebase auth stand-in reads back.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return email + "|" + (displayName != null ? displayName : "");
    }
}
