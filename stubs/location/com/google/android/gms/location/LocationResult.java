/*
 * Stand-in for the fused location provider of Google Play services, which is part of the device
 * and not on this host: only the members that LocationHelper calls, handing on to the framework's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
