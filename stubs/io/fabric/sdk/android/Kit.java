// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): a kit added to Fabric.
package io.fabric.sdk.android;

public abstract class Kit {
}
