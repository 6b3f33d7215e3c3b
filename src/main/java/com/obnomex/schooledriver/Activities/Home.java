/*
 * Runs the driver's main screen: a navigation drawer, a fragment container whose screens it swaps,
 * and a timer loop that posts the driver's location to the server. onCreate builds the location
 * helper, binds views and click handlers, opens the home fragment and fills the profile header.
 * Fragments call back through the Communicator methods to change the action bar, open screens,
 * lock the drawer or refresh the profile. onResume starts location updates and the upload loop,
 * and onPause stops both. Every 20 seconds the loop reads the latest fix and sends it with the
 * vehicle id, cancelling any earlier upload that is still pending.
 */
package com.obnomex.schooledriver.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.obnomex.schooledriver.Fragments.EmergencyContact;
import com.obnomex.schooledriver.Fragments.Holiday;
import com.obnomex.schooledriver.Fragments.HomeFrag;
import com.obnomex.schooledriver.Fragments.Notification;
import com.obnomex.schooledriver.Fragments.Profile;
import com.obnomex.schooledriver.Fragments.RouteDetails;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.obnomex.schooledriver.Utils.LocationHelper;
import com.obnomex.schooledriver.Utils.Url;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCall;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCallListener;
import com.obnomex.schooledriver.WebServiceHelper.Response;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments use the Communicator methods to control this activity. One click listener serves the
 * menu icon and every drawer row, and it picks the action by view id.
 */
public class Home extends AppCompatActivity implements Communicator, View.OnClickListener {

    private DrawerLayout drawerLayout;
    private NestedScrollView drawer;
    private LinearLayout fragmentContainer, llDrawerHome, llDrawerProfile, llDrawerRouteDetails, llDrawerHoliday, llDrawerNoti, llDrawerSOS, llExit;
    private ImageView ivMenu;
    private TextView tvActionBarText, tvDriverName, tvDriverId, tvStatus;
    /**
     * Set by the first back press on the root screen and cleared 2000 ms later. A second press
     * while it is true closes the app.
     */
    private boolean exit = false;
    private CircleImageView ivProfile, ivDriverTopbar;
    private LocationHelper locationHelper;
    /**
     * Created while the activity is being built on the main thread, so the upload runnable runs
     * there. onResume and onPause share it to start and stop the loop.
     */
    private Handler handler = new Handler();
    /**
     * Holds the latest location upload, so the next tick can cancel it if it has not been
     * cancelled already.
     */
    private AsyncCall updateCall;

    @Override
    protected void onResume() {
        super.onResume();
        locationHelper.startLocationUpdate();
        // The first run happens right after resume. If no fix has arrived yet, it skips the upload
        // and schedules itself again.
        handler.post(runnable);
    }

    @Override
    protected void onPause() {
        // The runnable reposts itself, so without this removal uploads would go on while the
        // activity is paused.
        handler.removeCallbacks(runnable);
        locationHelper.stopLocationUpdate();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fixes are asked for about every 10 s, and no faster than every 5 s, with no minimum
        // movement. The loop samples every 20 s, so roughly one fix in two is sent.
        locationHelper = new LocationHelper.Builder(this)
                .setFastestInterval(5000L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000L)
                .setSmallestDisplacement(0)
                .build();
        initViews();
        initClicks();
        // HOME_FRAG is the first back-stack entry. The Home drawer row pops back to it, and
        // onBackPressed treats a count of 1 as being on this root screen.
        openFragment(new HomeFrag(), "HOME_FRAG");
        initUi();
    }

    private void initUi() {
        // With an empty image URL the views keep their layout image. Otherwise both avatars load
        // the same URL, and ic_user is shown if the load fails.
        if (!Constants.appdata.getDriverImage().equalsIgnoreCase("")) {
            Picasso.get().load(Constants.appdata.getDriverImage()).error(R.drawable.ic_user).into(ivProfile);
            Picasso.get().load(Constants.appdata.getDriverImage()).error(R.drawable.ic_user).into(ivDriverTopbar);
        }
        tvDriverName.setText(Constants.appdata.getName());
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        drawer = findViewById(R.id.drawer);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        ivMenu = findViewById(R.id.ivMenu);
        tvActionBarText = findViewById(R.id.tvActionBarText);
        ivProfile = findViewById(R.id.ivProfile);
        tvDriverName = findViewById(R.id.tvDriverName);
        tvDriverId = findViewById(R.id.tvDriverId);
        llDrawerHome = findViewById(R.id.llDrawerHome);
        llDrawerProfile = findViewById(R.id.llDrawerProfile);
        llDrawerRouteDetails = findViewById(R.id.llDrawerRouteDetails);
        llDrawerHoliday = findViewById(R.id.llDrawerHoliday);
        llDrawerNoti = findViewById(R.id.llDrawerNoti);
        llDrawerSOS = findViewById(R.id.llDrawerSOS);
        llExit = findViewById(R.id.llExit);
        ivDriverTopbar = findViewById(R.id.ivDriverTopbar);
    }

    private void initClicks() {
        ivMenu.setOnClickListener(this);
        llDrawerHome.setOnClickListener(this);
        llDrawerProfile.setOnClickListener(this);
        llDrawerRouteDetails.setOnClickListener(this);
        llDrawerHoliday.setOnClickListener(this);
        llDrawerNoti.setOnClickListener(this);
        llDrawerSOS.setOnClickListener(this);
        llExit.setOnClickListener(this);
    }

    // 0 = menu icon, 1 = back arrow
    @Override
    public void setActionBarType(int type) {
        // The tag tells onClick whether the icon opens the drawer or goes back. Any other type
        // value leaves the icon and tag as they are.
        switch (type) {
            case 0:
                ivMenu.setImageResource(R.drawable.ic_menu_black_24dp);
                ivMenu.setTag("menu");
                break;
            case 1:
                ivMenu.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                ivMenu.setTag("back");
                break;
        }
    }

    @Override
    public void setActionBarText(String text) {
        tvActionBarText.setText(text);
    }

    @Override
    public void openFragment(Fragment fragment, String tag) {
        // Every call adds a back-stack entry, even for a screen already open. Opening Profile
        // twice therefore needs two back presses to leave it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops it from being swiped open until
        // this is called again with true.
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void updateProfile() {
        // Reads the name and image again from Constants.appdata, so the caller must update appdata
        // before calling this.
        initUi();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                // In back mode the icon acts like the system back key, so the double-press exit
                // rule still applies.
                if (ivMenu.getTag().toString().equals("back")) {
                    onBackPressed();
                } else if (drawerLayout.isDrawerOpen(drawer)) {
                    drawerLayout.closeDrawer(drawer);
                } else {
                    drawerLayout.openDrawer(drawer);
                }
                break;

            case R.id.llDrawerHome:
                // Flag 0 pops every entry above HOME_FRAG but keeps that entry, leaving the home
                // screen with a back-stack count of 1.
                getSupportFragmentManager().popBackStack("HOME_FRAG", 0);
                drawerLayout.closeDrawer(drawer);
                break;

            case R.id.llDrawerProfile:
                // The drawer is closed first so the new screen is not hidden behind it.
                drawerLayout.closeDrawer(drawer);
                openFragment(new Profile(), "PROFILE_FRAG");
                break;

            case R.id.llDrawerRouteDetails:
                drawerLayout.closeDrawer(drawer);
                openFragment(new RouteDetails(), "ROUTE_DETAILS_FRAG");
                break;

            case R.id.llDrawerHoliday:
                drawerLayout.closeDrawer(drawer);
                openFragment(new Holiday(), "HOLIDAY_FRAG");
                break;

            case R.id.llDrawerNoti:
                drawerLayout.closeDrawer(drawer);
                openFragment(new Notification(), "NOTIFICATION_FRAG");
                break;

            case R.id.llDrawerSOS:
                drawerLayout.closeDrawer(drawer);
                openFragment(new EmergencyContact(), "EMERGENCY_CONTACT_FRAG");
                break;

            case R.id.llExit:
                // The dialog cannot be cancelled by back or an outside tap, so only the Yes and No
                // buttons close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View mview = inflater.inflate(R.layout.dialog_exit, null);
                builder.setView(mview);
                builder.setCancelable(false);
                final Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                final TextView btYes = mview.findViewById(R.id.btYes);
                TextView btNo = mview.findViewById(R.id.btNo);

                btYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        drawerLayout.closeDrawer(drawer);
                        // finishAffinity closes this task's activities, then System.exit ends the
                        // process.
                        finishAffinity();
                        System.exit(0);
                    }
                });

                btNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("count", "" + getSupportFragmentManager().getBackStackEntryCount());
        // A count of 1 means only the home fragment is left. Example: a press at 0 s shows the
        // toast, and a press at 1.5 s finishes the app. A press at 2.5 s instead shows the toast
        // again, because the flag was reset at 2 s.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (!exit) {
                Toast.makeText(this, "Press back again to exit app.", Toast.LENGTH_SHORT).show();
                exit = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 2000);
            } else {
                finishAffinity();
            }
        } else {
            // On deeper screens the default handler pops the top fragment.
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied after super fills it, so a recreated activity gets no saved
        // fragment state. It starts again from the fresh HomeFrag that onCreate opens.
        outState.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the request code and grant results so it can react to the location
        // permission answer.
        locationHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of a location-settings request: updates restart if location service
        // is now available and stop if it is not.
        locationHelper.onActivityResult(requestCode, resultCode, new LocationHelper.LocationServiceHelper() {
            @Override
            public void onLocationServiceAvailable() {
                locationHelper.startLocationUpdate();
            }

            @Override
            public void onLocationServiceUnavailable() {
                locationHelper.stopLocationUpdate();
            }
        });

    }

    /// location updation

    private Runnable runnable = new Runnable() {
        // Each run uploads the current fix if one exists, then reposts itself after 20000 ms. The
        // chain begins with the post in onResume and ends only when onPause removes it.
        @Override
        public void run() {
            Log.e("loc", "run called");
            // The location is null until the helper's first fix, and then this tick does nothing
            // but reschedule.
            if (locationHelper.getLocation() != null) {
                Log.e("location", "lat: " + locationHelper.getLocation().getLatitude() + "lng: " + locationHelper.getLocation().getLongitude());
                updateDriverLocation(String.valueOf(locationHelper.getLocation().getLatitude()), String.valueOf(locationHelper.getLocation().getLongitude()));
            }
            handler.postDelayed(this, 20000);
        }
    };

    /**
     * Builds a JSON body with vehicle_id and the coordinates as decimal strings. It POSTs that
     * body to the driver-location URL, using the auth and db tokens from Constants.appdata.
     */
    private void updateDriverLocation(String lat, String lng) {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("vehicle_id", Constants.appdata.getVehicleId());
            jObj.put("latitude", lat);
            jObj.put("longitude", lng);
            // Cancelling the earlier call stops a slow upload from overlapping the newer, fresher
            // one.
            if (updateCall != null && !updateCall.isCancelled()) {
                updateCall.cancel(true);
            }
            updateCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", jObj.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String mResponse = response.getResponseBody();
                        try {
                            JSONObject jObj = new JSONObject(mResponse);
                            // The server marks success with error "0". Any other value shows
                            // errmsg, or a generic message if errmsg is absent. If the error key
                            // is missing, getString throws, and the catch below only prints the
                            // trace.
                            String error = jObj.getString("error");
                            if (error.equals("0")) {
                                if (jObj.has("response")) {
                                }
                            } else {
                                Toast.makeText(Home.this, jObj.has("errmsg") ? jObj.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (response != null) {
                        // A null failure response is ignored without any message.
                        Toast.makeText(Home.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            updateCall.execute(Url.UPDATE_DRIVER_LOCATION_URL());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "updateLocationJsonEx: " + e.getLocalizedMessage());
        }
    }

}
