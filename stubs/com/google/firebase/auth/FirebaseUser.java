// Stand-in for Firebase Auth's FirebaseUser: the signed-in user of the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
