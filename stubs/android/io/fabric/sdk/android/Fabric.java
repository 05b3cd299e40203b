// Stand-in for Fabric, which is not served here: with() starts the given kits, and these report
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
