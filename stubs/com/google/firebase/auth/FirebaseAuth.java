/**
 * Stand-in for the Firebase Auth client (not served here): signs in in-process. The Google id token the
 * credential carries is "<email>|<display name>" (the Google sign-in stand-in makes it so); a null/empty
 * token or email fails the task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        int bar = token == null ? -1 : token.indexOf('|');
        String email = bar < 0 ? token : token.substring(0, bar);
        String name = bar < 0 || bar == token.length() - 1 ? null : token.substring(bar + 1);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed."));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        final FirebaseUser user = new FirebaseUser(uid, email, name);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public void signOut() {
        currentUser = null;
    }
}
