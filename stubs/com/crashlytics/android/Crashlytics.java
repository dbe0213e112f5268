// Stand-in for Crashlytics/Fabric crash reporting, which no registry here serves; it sends no report.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
