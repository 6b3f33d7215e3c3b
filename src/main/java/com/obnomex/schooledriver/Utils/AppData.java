/*
 * Stores driver session values as strings in three private SharedPreferences files named after the
 * app_name resource: a main file, a "_fcm" file and a "_pickDrop" file. getInstance creates one
 * instance on the first call, so only that first Context is used to open the files. Each setter
 * writes one key from Constants and calls apply(), which updates the in-memory values at once and
 * writes to disk in the background. Each getter reads the same key back.
 */
package com.obnomex.schooledriver.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnomex.schooledriver.R;

import static com.obnomex.schooledriver.Utils.Constants.*;

public class AppData {

    private SharedPreferences sp;
    private SharedPreferences.Editor ed;

    private SharedPreferences fcmSp;
    private SharedPreferences.Editor fcmEd;

    private SharedPreferences pickDropSp;
    private SharedPreferences.Editor pickDropEd;

    /**
     * Null until the first getInstance call, then reused for the life of the process.
     */
    private static AppData INSTANCE = null;
    private String value;

    public static AppData getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppData(context);
        }
        return INSTANCE;
    }

    private AppData(Context context) {
        sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // One editor per file is kept and reused; put calls gather on it until the next apply().
        ed = sp.edit();
        ed.apply();

        fcmSp = context.getSharedPreferences(context.getString(R.string.app_name) + "_fcm", Context.MODE_PRIVATE);
        fcmEd = fcmSp.edit();
        fcmEd.apply();

        pickDropSp = context.getSharedPreferences(context.getString(R.string.app_name) + "_pickDrop", Context.MODE_PRIVATE);
        pickDropEd = pickDropSp.edit();
        pickDropEd.apply();
    }

    /**
     * Removes every key in the main file only; the pick/drop file is cleared separately by
     * clearPickDropState.
     */
    private void clearAppData() {
        ed.clear().apply();
    }

    private void clearPickDropState() {
        pickDropEd.clear().apply();
    }

    public void setPickDropState(String status) {
        pickDropEd.putString(PICK_DROP_STATE, status);
        pickDropEd.apply();
    }

    /**
     * Returns "1" when no state has been saved yet, for example on first launch or after
     * clearPickDropState.
     */
    public String getPickDropState() {
        return pickDropSp.getString(PICK_DROP_STATE, "1");
    }

    /**
     * Per SharedPreferences.Editor.putString, a null val removes the key, so the matching getter
     * then returns DEFAULT_VALUE.
     */
    public void setDBToken(String val) {
        ed.putString(DB_TOKEN, val);
        ed.apply();

    }

    public void setAuthToken(String val) {
        ed.putString(AUTH_TOKEN , val);
        ed.apply();
    }

    public void setName(String val) {
        ed.putString(NAME , val);
        ed.apply();
    }

    public void setDriverId(String val) {
        ed.putString(DRIVER_ID , val);
        ed.apply();
    }

    public void setDriverEncryptedId(String val){
        ed.putString(DRIVER_ENCRYPTED_ID, val);
        ed.apply();
    }

    public void setPhoneNo(String val) {
        ed.putString(PHONE_NO , val);
        ed.apply();
    }

    public void setDriverImage(String val) {
        ed.putString(USER_IMAGE , val);
        ed.apply();
    }

    public void setPin(String val) {
        ed.putString(PIN , val);
        ed.apply();
    }

    public void setSchoolCode(String val) {
        ed.putString(SCHOOL_CODE , val);
        ed.apply();
    }

    public void setSchoolName(String val) {
        ed.putString(SCHOOL_NAME, val);
        ed.apply();
    }

    public void setSchoolImage(String val) {
        ed.putString(SCHOOL_IMAGE , val);
        ed.apply();
    }

    public void setRcode(String val) {
        ed.putString(RCODE , val);
        ed.apply();
    }

    public void setVehicleId(String val) {
        ed.putString(VEHICLE_ID , val);
        ed.apply();
    }

    public void setSessionCode(String val) {
        ed.putString(SESSION_CODE , val);
        ed.apply();
    }

    /**
     * Stored as text, not a boolean, so callers compare the string that getOtpVerified returns.
     */
    public void setIsOtpVerified( String value ) {
        ed.putString(IS_OTP_VERIFIED , value );
        ed.apply();
    }


    /**
     * These getters read the main file and return DEFAULT_VALUE, an empty string, for any key
     * never set or since removed.
     */
    public String getDbToken() {
        return sp.getString(DB_TOKEN,DEFAULT_VALUE);
    }

    public  String getAuthToken() {
        return sp.getString(AUTH_TOKEN,DEFAULT_VALUE);

    }

    public String getName() {
        return sp.getString(NAME,DEFAULT_VALUE);
    }

    public String getDriverId() {
        return sp.getString(DRIVER_ID,DEFAULT_VALUE);
    }

    /**
     * Reads the key written by setDriverEncryptedId, although the method names differ.
     */
    public String getEncryptedId(){
        return sp.getString(DRIVER_ENCRYPTED_ID, DEFAULT_VALUE);
    }

    /**
     * Pairs with setPhoneNo.
     */
    public String getPhone() {
        return sp.getString(PHONE_NO,DEFAULT_VALUE);
    }

    /**
     * Reads USER_IMAGE, the key that setDriverImage writes.
     */
    public String getDriverImage() {
        return sp.getString(USER_IMAGE,DEFAULT_VALUE);
    }

    public String getPin() {
        return sp.getString(PIN,DEFAULT_VALUE);
    }

    public String getSchoolCode() {
        return sp.getString(SCHOOL_CODE,DEFAULT_VALUE);
    }

    public String getSchoolName() {
        return sp.getString(SCHOOL_NAME,DEFAULT_VALUE);
    }

    public String getSchoolImage() {
        return sp.getString(SCHOOL_IMAGE,DEFAULT_VALUE);
    }

    public String getRcode() {
        return sp.getString(RCODE,DEFAULT_VALUE);
    }

    public String getVehicleId() {
        return sp.getString(VEHICLE_ID,DEFAULT_VALUE);
    }

    public String getSessionCode() {
        return sp.getString(SESSION_CODE,DEFAULT_VALUE);
    }
    public String getOtpVerified(){return sp.getString(IS_OTP_VERIFIED , DEFAULT_VALUE);}

}
