/*
 * Holds shared string keys, defaults and small UI helpers. The key strings are the names AppData
 * saves under in SharedPreferences, so changing one leaves values already saved under the old text
 * unreachable. The static helpers keep no state and act only on the Context, View or Activity
 * passed in: showing or hiding the soft keyboard, checking connectivity with a toast on failure,
 * building a progress dialog the user cannot cancel, and making an activity fullscreen.
 */
package com.obnomex.schooledriver.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnomex.schooledriver.R;

public class Constants {

    public static AppData appdata;

    /**
     * AppData getters other than getPickDropState return this when a key is absent, so an empty
     * string means unset.
     */
    public static final String DEFAULT_VALUE = "";

    public static final String DB_TOKEN = "DB_TOKEN";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String NAME = "NAME";
    public static final String DRIVER_ID = "DRIVER_ID";
    public static final String DRIVER_ENCRYPTED_ID = "DRIVER_ENCRYPTED_ID";
    public static final String PHONE_NO = "PHONE_NO";
    public static final String USER_IMAGE = "USER_IMAGE";
    public static final String PIN = "PIN";
    public static final String SCHOOL_CODE = "SCHOOL_CODE";
    public static final String SCHOOL_NAME = "SCHOOL_NAME";
    public static final String SCHOOL_IMAGE = "SCHOOL_IMAGE";
    public static final String RCODE = "RCODE";
    public static final String VEHICLE_ID = "VEHICLE_ID";
    public static final String SESSION_CODE = "SESSION_CODE";
    public static final String EMAIL = "EMAIL";
    public static String IS_OTP_VERIFIED = "IS_OTP_VERIFIED";
    public static String PICK_DROP_STATUS = "homePickUp";


    public static final String TAG = "TAG";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String LOGIN = "login";

    public static final String PROFILE_FRAG = "PROFILE_FRAG";
    public static final String PAGE_FROM = "PAGE_FROM";

    public static final String HOME_FRAG = "HOME_FRAG";
    public static final String PICKUP_FRAG = "PICKUP_FRAG";
    public static final String DROP_FRAG = "DROP_FRAG";

    /**
     * AppData uses this as the key inside the separate "_pickDrop" file, so it cannot clash with
     * keys in the main file.
     */
    public static final String PICK_DROP_STATE = "1";

    public static final String HOLIDAY_FRAG = "HOLIDAY_FRAG";
    public static final String NOTIFICATION_FRAG = "NOTIFICATION_FRAG";
    public static final String EMERGENCY_CONTACT_FRAG = "EMERGENCY_CONTACT_FRAG";
    public static final String ROUTE_DETAILS_FRAG = "ROUTE_DETAILS_FRAG";




    /**
     * SHOW_FORCED asks for the keyboard to stay shown until it is explicitly hidden. Nothing
     * happens if the input service is unavailable.
     */
    public static void showKeyBoard(Context context, EditText editText){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The view's window token picks the window whose keyboard is closed, so the view must be
     * attached. A flag of 0 sets no HIDE_ restriction, so a forced keyboard is hidden too.
     */
    public static void hideKeyBoard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Returns true for a connected or connecting network. The noInternetText toast appears only
     * when the service exists but no network is up; a null ConnectivityManager gives false with no
     * toast.
     */
    public static boolean isOnline(Context context){
        final ConnectivityManager connMgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                return true;
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.noInternetText), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * requestFeature must run before setContentView or the window throws, hence this order. The
     * layout must contain a TextView with id msg. create() builds the dialog without showing it,
     * and back or outside touches cannot dismiss it, so the caller must call show() and later
     * dismiss().
     */
    public static Dialog getProgressDialog(Context context, String msg) {
        Dialog pd = new Dialog(context);
        if (pd.getWindow() != null) {
            pd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            pd.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        }
        pd.setContentView(R.layout.progress_dialog_layout);
        TextView tv = pd.findViewById(R.id.msg);
        tv.setText(msg);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.create();
        return pd;
    }

    /**
     * Sets FLAG_FULLSCREEN on the given activity's window, which hides the status bar for that
     * activity only.
     */
    public static void hideTopbar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
