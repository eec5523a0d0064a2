// Stand-in for Firebase Realtime Database's OnDisconnect: the in-process database shares the app's life, so its link never drops and nothing queued here can run.
package com.google.firebase.database;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void removeValue() {
    }

    public void cancel(DatabaseReference.CompletionListener listener) {
        ref.db.post(() -> listener.onComplete(null, ref));
    }
}
