// Stand-in for Crashlytics/Fabric crash reporting, which no registry here serves; it sends no report.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Keeps the kits it is given. */
public class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... given) {
        kits.addAll(Arrays.asList(given));
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) if (type.isInstance(kit)) return type.cast(kit);
        return null;
    }
}
