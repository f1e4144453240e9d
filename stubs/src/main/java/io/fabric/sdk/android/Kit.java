/*
 * Stand-in for Fabric's kit type (io.fabric.sdk.android): a reporting module handed to Fabric.with.
 * Crash reporting is a remote service; here every kit accepts and drops what it is given.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
