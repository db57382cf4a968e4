/*
 * Stand-in for the Fabric SDK (not served by Maven Central): only the members this app calls.
 * No crash-reporting service is rebuilt: the kits are kept and nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the kits the app starts.
 */
public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(context.getApplicationContext(), Arrays.asList(kits));
        return singleton;
    }
}
