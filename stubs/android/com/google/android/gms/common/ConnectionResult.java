// Stand-in for Google Play services' ConnectionResult, part of the Google Sign-In stand-in
// (see Auth): the client never fails to connect, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
