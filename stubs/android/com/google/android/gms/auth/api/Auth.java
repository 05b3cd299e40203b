// Stand-in for Google Sign-In (play-services-auth), whose real client never connects without
// Google Play services, so that its signOut throws. The sign-in intent stands for Google's account
// picker: whoever answers it returns the chosen account's "id", "displayName", "email" and
// "photoUrl" as extras, and a result without an id is a failed sign-in. signOut has no session to
// clear.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {

    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
