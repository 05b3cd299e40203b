// Stand-in for Firebase Authentication, which is not served here. The app only signs out of it;
// no session is ever opened, so signOut has nothing to clear.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public void signOut() {
    }
}
