// Test helper: the stand-in server reads and seeds the Firebase stand-in's tree, the one the app's screens use.
package com.google.firebase.database;

import java.util.Arrays;

import server.Realtime;

/** Plugged in with StubServer.setRealtime when the server runs in the test's process. */
public class ServerRealtime implements Realtime {
    @Override
    public Object get(String path) {
        return Values.fromTree(FirebaseDatabase.getInstance().read(Arrays.asList(path.split("/"))));
    }

    @Override
    public void set(String path, Object value) {
        FirebaseDatabase.getInstance().write(Arrays.asList(path.split("/")), Values.toTree(value));
    }
}
