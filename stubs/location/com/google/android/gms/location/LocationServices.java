/*
 * Stand-in for the fused location provider of Google Play services, which is part of the device
 * and not on this host: only the members that LocationHelper calls, handing on to the framework's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
