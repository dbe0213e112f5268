// Stand-in for Crashlytics/Fabric crash reporting, which no registry here serves; it sends no report.
package io.fabric.sdk.android;

public abstract class Kit {
}
