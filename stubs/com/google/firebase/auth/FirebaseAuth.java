package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Locale;

/**
 * Stand-in for Firebase Auth: e-mail sign-in without a server. Any non-empty e-mail and password
 * sign in, as a user whose uid is derived from the e-mail; an empty one fails. The answer is a
 * real play-services Task, so completion listeners run on the main thread.
 */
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

    /** The signed-in user, or null before a sign-in succeeded. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> answer = new TaskCompletionSource<>();
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            answer.setException(new IllegalArgumentException("Given String is empty or null"));
        } else {
            // The uid is the e-mail's hash and the password is never checked, unlike the real
            // server.
            String uid = String.format("%08x", email.trim().toLowerCase(Locale.ROOT).hashCode());
            final FirebaseUser user = new FirebaseUser(uid);
            currentUser = user;
            answer.setResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        }
        return answer.getTask();
    }
}
