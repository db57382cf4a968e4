/*
 * Stand-in for the Crashlytics kit (not served by Maven Central): only the members this app calls.
 * No crash-reporting service is rebuilt: nothing is collected or sent.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit handed to Fabric.with.
 */
public class Crashlytics extends Kit {
}
