// Stand-in for Crashlytics crash reporting, which is not served here: the kit the app hands to
// Fabric.with. It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
