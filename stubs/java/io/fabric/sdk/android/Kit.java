// Stand-in for the crash reporting SDK's kit type: what Fabric.with() is given (no reporting service here).
package io.fabric.sdk.android;

public abstract class Kit {
}
