/*
 * Reads the feature mask from the manifest on the first hasFeature call and caches it in a static
 * field for every later call.
 */
package com.elmetia.open;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elmetia.core.AppContext;

/**
 * The optional parts of the community the game turned on: a bit mask the app declares in its
 * manifest as the meta-data "com.elmetia.features" (none when absent).
 */
public class KryptaniumFeatureManager {
    private static Long features;

    public static boolean hasFeature(long feature) {
        if (features == null) {
            // Set to 0 before reading, so any failure below leaves the mask at 0 and the lookup is
            // not tried again.
            features = 0L;
            try {
                Context context = AppContext.getContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    // String.valueOf turns a missing key into "null", which parseLong rejects,
                    // leaving the mask at 0.
                    features = Long.parseLong(String.valueOf(info.metaData.get("com.elmetia.features")));
                }
            } catch (Exception e) {
                // no mask declared: no optional feature
            }
        }
        // Example: with mask 5 (binary 101), feature 4 gives true and feature 2 gives false. A
        // feature of several bits is true if any one of them is set.
        return (features & feature) != 0;
    }
}
