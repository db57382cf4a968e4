/*
 * Stand-in for the Fabric SDK (not served by Maven Central): only the members this app calls.
 */
package io.fabric.sdk.android;

/**
 * A service that is started through Fabric.with.
 */
public abstract class Kit {
}
