/*
 * Tracks the device location for an Activity or a Fragment through Google Play services' fused
 * client. Builder picks the host and the request settings, and build() runs the constructor. The
 * constructor creates the client and request, registers a receiver for provider changes, and runs
 * a settings check: on success it starts updates, on a fixable failure it shows the system dialog,
 * and if that dialog cannot be shown it stops updates. Incoming fixes are stored for getLocation.
 * The host must forward permission results and activity results to the matching methods here, or
 * updates never start after a prompt.
 */
package com.obnomex.schooledriver.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps the fused location client and keeps the most recent fix. The request settings are static,
 * so every instance reads the values current when it was built.
 */
public class LocationHelper {
    /**
     * The defaults ask for an update every 5000 ms, never faster than 1000 ms, and only after a
     * move of at least 5 metres. Builder setters overwrite them.
     */
    private static long INTERVAL = 5 * 1000;
    private static long FASTEST_INTERVAL = 1 * 1000;
    private static int SMALLEST_DISPLACEMENT = 5;
    private static int PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Public aliases, so callers can pass a priority to Builder.setPriority without importing
     * LocationRequest.
     */
    public static final int PRIORITY_HIGH_ACCURACY = LocationRequest.PRIORITY_HIGH_ACCURACY;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    public static final int PRIORITY_LOW_POWER = LocationRequest.PRIORITY_LOW_POWER;
    public static final int PRIORITY_NO_POWER = LocationRequest.PRIORITY_NO_POWER;

    /**
     * Whether this helper was built for a fragment. Each helper keeps its own, so building another
     * helper does not switch this one to the other branch.
     */
    private boolean isFragment;

    private Activity ACTIVITY;
    private Fragment FRAG;

    /**
     * The host must route these codes back: 101 to onRequestPermissionsResult and 201 to
     * onActivityResult.
     */
    private int LOCATION_PERMISSION_REQUEST_CODE = 101;
    private int REQUEST_CHECK_SETTINGS = 201;

    /**
     * Null until the first update arrives, so callers of getLocation must handle null.
     */
    private Location location;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback callback;


    private LocationHelper(Activity activity, Fragment fragment, boolean isFragment) {
        this.ACTIVITY = activity;
        this.FRAG = fragment;
        this.isFragment = isFragment;

        // In fragment mode the fragment must already be attached, because getContext() returns
        // null otherwise.
        fusedLocationProviderClient =new FusedLocationProviderClient(isFragment? FRAG.getContext(): ACTIVITY);
        locationRequest = new LocationRequest().setInterval(INTERVAL).setFastestInterval(FASTEST_INTERVAL).setPriority(PRIORITY).setSmallestDisplacement(SMALLEST_DISPLACEMENT);

        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Each non-null fix in the batch overwrites the previous one, so the last wins: a
                // batch [A, null, B] leaves location set to B.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        LocationHelper.this.location = location;
                    }
                }
            }
        };

        // Listens for location-provider changes so that gpsReceiver can react when location is
        // switched off.
        if (isFragment) {
            FRAG.getContext().registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        } else {
            ACTIVITY.registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        }

        checkLocationServiceAvailability(new LocationServiceHelper() {
            @Override
            public void onLocationServiceAvailable() {
                startLocationUpdate();
            }

            @Override
            public void onLocationServiceUnavailable() {
                stopLocationUpdate();
            }
        });

    }

    public Location getLocation() {
        return location;
    }


    /**
     * Registers the receiver, then needs at least one of fine or coarse permission. If both are
     * missing it requests them and returns, and onRequestPermissionsResult calls this method again
     * once one is granted.
     */
    public void startLocationUpdate() {
        if (isFragment) {
            FRAG.getContext().registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        } else {
            ACTIVITY.registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        }

        if (isFragment) {
            if (ContextCompat.checkSelfPermission(FRAG.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(FRAG.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Fragment.requestPermissions sends the result to the fragment, which must pass it
                // on to onRequestPermissionsResult here.
                FRAG.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(ACTIVITY, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ACTIVITY, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ACTIVITY, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                return;
            }
        }

        // A null Looper makes the fused client deliver callbacks on the calling thread.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                callback, null);
    }

    /**
     * Unregisters the receiver and removes the callback. The last stored fix is kept, so
     * getLocation still returns it afterwards.
     */
    public void stopLocationUpdate() {
        if (isFragment) {
            FRAG.getContext().unregisterReceiver(gpsReceiver);
        } else {
            ACTIVITY.unregisterReceiver(gpsReceiver);
        }
        fusedLocationProviderClient.removeLocationUpdates(callback);
    }

    /**
     * Restarts updates only for code 101 when the first or second entry is granted; they match
     * fine and coarse in the order they were requested.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                startLocationUpdate();
            }
        }
    }

    /**
     * The host passes the result of the settings dialog here with its own callbacks. RESULT_OK
     * calls onLocationServiceAvailable, any other result calls onLocationServiceUnavailable, and
     * other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, LocationServiceHelper locationServiceHelper) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                locationServiceHelper.onLocationServiceAvailable();
            } else {
                locationServiceHelper.onLocationServiceUnavailable();
            }
        }
    }

    /**
     * Asks the settings client whether the device meets this helper's locationRequest and answers
     * later through the given callbacks.
     */
    public void checkLocationServiceAvailability(final LocationServiceHelper locationServiceHelper) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(isFragment?FRAG.getContext():ACTIVITY).
                checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationServiceHelper.onLocationServiceAvailable();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
                // A failure that is not a ResolvableApiException calls neither callback, so the
                // caller is not told.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // In fragment mode the result goes to the fragment's activity, not the
                        // fragment, so that activity must pass code 201 to onActivityResult.
                        resolvable.startResolutionForResult(isFragment ? FRAG.getActivity() : ACTIVITY,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // The dialog cannot be shown, so the caller is told the service is
                        // unavailable.
                        locationServiceHelper.onLocationServiceUnavailable();
                    }
                }
            }
        });
    }

    /**
     * Acts only when the secure LOCATION_MODE setting reads as off. A missing value defaults to 0,
     * which equals LOCATION_MODE_OFF. It then reruns the settings check, which can show the dialog
     * to enable location; if the settings are met, it restarts updates by stopping and then
     * starting them.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                if ((Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF)) {
                    checkLocationServiceAvailability(new LocationServiceHelper() {
                        @Override
                        public void onLocationServiceAvailable() {
                            stopLocationUpdate();
                            startLocationUpdate();
                        }

                        @Override
                        public void onLocationServiceUnavailable() {
                            stopLocationUpdate();
                        }
                    });
                }
            }
        }
    };


    /**
     * The callback with two outcomes that checkLocationServiceAvailability and onActivityResult
     * use; each implementation decides whether to start or stop updates.
     */
    public interface LocationServiceHelper {
        void onLocationServiceAvailable();

        void onLocationServiceUnavailable();
    }

    /**
     * Source retention lets lint reject any setPriority argument other than these four constants,
     * and nothing of it remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PRIORITY_HIGH_ACCURACY, PRIORITY_BALANCED_POWER_ACCURACY, PRIORITY_LOW_POWER, PRIORITY_NO_POWER})
    public @interface Priority {
    }

    /**
     * Use the constructor that matches the host. The other host reference stays null, and only the
     * one chosen by isFragment is used.
     */
    public static class Builder {
        private Activity activity;
        private Fragment frag;
        private boolean isFragment;

        public Builder(Activity activity) {
            this.activity = activity;
            isFragment = false;
        }

        public Builder(Fragment frag) {
            this.frag = frag;
            isFragment = true;
        }

        /**
         * Each setter writes a shared static value, so call it before build(); the value also
         * holds for helpers built later by any Builder.
         */
        public Builder setInterval(long interval) {
            INTERVAL = interval;
            return Builder.this;
        }

        public Builder setFastestInterval(long fastestInterval) {
            FASTEST_INTERVAL = fastestInterval;
            return Builder.this;
        }

        public Builder setSmallestDisplacement(int smallestDisplacement) {
            SMALLEST_DISPLACEMENT = smallestDisplacement;
            return Builder.this;
        }

        public Builder setPriority(@Priority int priority) {
            PRIORITY = priority;
            return Builder.this;
        }

        /**
         * Building at once registers the receiver and starts the settings check, which may show a
         * dialog or start updates, so build only once the host can take those results.
         */
        public LocationHelper build() {
            return new LocationHelper(activity, frag, isFragment);
        }
    }
}
