// Stand-in for Firebase Auth (a sign-in service): a custom token that is not empty signs a user in, with no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        if (token == null || token.isEmpty()) {
            result.setException(new IllegalArgumentException("The custom token is empty"));
        } else {
            currentUser = new FirebaseUser();
            result.setResult(new AuthResult());
        }
        return result.getTask();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
