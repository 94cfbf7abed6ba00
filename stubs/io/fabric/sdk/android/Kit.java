/*
 * Stand-in for Fabric's kit type (io.fabric.sdk.android), a crash-report service that can't be
 * had here: only what this app calls.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
