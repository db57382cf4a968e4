/*
 * Stand-in for the Fabric SDK (not served by Maven Central): only the members this app calls.
 * No crash-reporting service is rebuilt: nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Takes the kits the app starts and keeps none of them.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
