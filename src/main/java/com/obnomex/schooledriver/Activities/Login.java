/*
 * Runs the driver sign-in flow as a chain of four network requests, each started from a callback
 * of the one before. The school code and mobile number are checked and posted for login, and the
 * returned tokens are stored in Constants.appdata, where the later calls read them back. Driver
 * details are then fetched and stored. Next an OTP is requested for the stored phone and school
 * code, and the session list is fetched. An active session's codes are saved and the Otp screen is
 * opened. Each request kind has its own field, so starting it again cancels a still-pending call
 * of the same kind.
 */
package com.obnomex.schooledriver.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.obnomex.schooledriver.Utils.Url;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCall;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCallListener;
import com.obnomex.schooledriver.WebServiceHelper.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private TextInputEditText etSchoolCode, etMobileNo;
    private Button btNext;

    /**
     * One handle per request kind. Each method requests cancellation of its own handle's pending
     * call before replacing it, so a second tap does not leave two requests of the same kind
     * running.
     */
    private AsyncCall loginCall, getOtpCall, sessionCall, driverInfoCall;

    /**
     * Builds the screen, puts the keyboard on the school code field, and wires the Next button to
     * validation followed by the login request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Constants.hideTopbar(this);
        initViews();
        Constants.showKeyBoard(Login.this, etSchoolCode);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String schoolCode = etSchoolCode.getText().toString().trim();
                String mobileNo = etMobileNo.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text counts as blank. The equality
                // check and the length check reject the same empty string.
                if (schoolCode.equalsIgnoreCase("") || schoolCode.length() < 1) {
                    Toast.makeText(Login.this, "School code can  not be left blank!", Toast.LENGTH_SHORT).show();
                } else if (mobileNo.equalsIgnoreCase("") || mobileNo.length() < 1) {
                    Toast.makeText(Login.this, "Mobile can  not be left blank!", Toast.LENGTH_SHORT).show();
                } else if (mobileNo.length() < 10) {
                    Toast.makeText(Login.this, "Invalid mobile number, please check..", Toast.LENGTH_SHORT).show();
                } else {
                    // When Constants.isOnline reports no connection, no request is sent from this
                    // handler.
                    if (Constants.isOnline(Login.this))
                        loginAsync(schoolCode, mobileNo);
                }
            }
        });
    }

    private void initViews() {
        etSchoolCode = findViewById(R.id.etSchoolCode);
        etMobileNo = findViewById(R.id.etMobile);
        btNext = findViewById(R.id.btNext);
    }

    /**
     * Posts {"code", "mobile"} with empty token arguments, because no tokens exist yet. When the
     * reply has error "0" and a response object, it stores the DB token and the rest token,
     * prefixed with "Bearer ", and then chains to getDriverInfo.
     */
    private void loginAsync(String schoolCode, String mobileNo) {
        try {
            JSONObject loginObj = new JSONObject();
            loginObj.put("code", schoolCode);
            loginObj.put("mobile", mobileNo);
            Log.e("TAG", "postLogin: " + Url.LOGIN_URL());

            // Requests cancellation of a still-pending login call before it is replaced, so only
            // the newest call's handle is kept.
            if (loginCall != null && loginCall.isCancelled() == false) {
                loginCall.cancel(true);
            }
            // Each call creates its own dialog. It is not shown if the activity is already
            // finishing, and both callbacks dismiss it before doing anything else.
            final Dialog dialog = Constants.getProgressDialog(Login.this, "");
            if (!isFinishing())
                dialog.show();

            loginCall = new AsyncCall(false, "", false, "", "POST", loginObj.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String responseData = response.getResponseBody();
                        try {
                            JSONObject jsonData = new JSONObject(responseData);
                            // getString throws JSONException when "error" is absent. The catch
                            // below turns that into a toast of the exception message.
                            if (jsonData.getString("error").equals("0")) {
                                // When error is "0" but there is no "response" key, nothing is
                                // stored and the chain stops without a message.
                                if (jsonData.has("response")) {
                                    JSONObject loginData = jsonData.getJSONObject("response");
                                    Constants.appdata.setDBToken(loginData.getString("dbtoken"));
                                    Constants.appdata.setAuthToken("Bearer " + loginData.getString("restoken"));
                                    // The school code is read again from the field when the reply
                                    // arrives, not from the loginAsync argument. An edit made
                                    // while the request was running would therefore be the value
                                    // stored.
                                    Constants.appdata.setSchoolCode(etSchoolCode.getText().toString().trim());

                                    getDriverInfo();
                                }
                            } else {
                                // Shows the server's errmsg when present and falls back to the
                                // generic string resource otherwise.
                                Toast.makeText(Login.this, jsonData.has("errmsg") ? jsonData.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Login.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        // A failure stops the chain; only the response message is shown.
                        Toast.makeText(Login.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            loginCall.execute(Url.LOGIN_URL());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the auth and DB tokens that loginAsync stored, so it must run after a successful
     * login. It posts an empty body with those tokens, stores the driver fields from the reply,
     * and then requests an OTP.
     */
    private void getDriverInfo() {
        Log.e("TAG", "driverInfo: " + Url.DRIVER_INFO_URL());
        if (driverInfoCall != null && driverInfoCall.isCancelled() == false) {
            driverInfoCall.cancel(true);
        }
        final Dialog dialog = Constants.getProgressDialog(Login.this, "");
        if (!isFinishing())
            dialog.show();

        // The tokens are read here, when the call is built, so a later change to appdata does not
        // affect this request.
        driverInfoCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", "", new AsyncCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (response != null) {
                    Log.e("TAG", "onSuccess: " + response.toString());
                    String responseData = response.getResponseBody();

                    try {
                        JSONObject jsonData = new JSONObject(responseData);
                        if (jsonData.getString("error").equals("0")) {
                            if (jsonData.has("response")) {
                                JSONObject driverdata = jsonData.getJSONObject("response");

                                // Each getString throws if its key is missing. One absent field
                                // aborts the rest, and fields already set stay stored.
                                Constants.appdata.setName(driverdata.getString("driver_name"));
                                Constants.appdata.setDriverEncryptedId(driverdata.getString("id"));
                                Constants.appdata.setPhoneNo(driverdata.getString("mobile_no"));
                                Constants.appdata.setSchoolName(driverdata.getString("school_name"));
                                Constants.appdata.setSchoolImage(driverdata.getString("school_logo"));
                                Constants.appdata.setDriverImage(driverdata.getString("photo"));
                                Constants.appdata.setVehicleId(driverdata.getString("vehicle_id"));

                                // Uses the mobile_no the server returned, not the number typed on
                                // this screen, together with the school code saved at login.
                                getOTP(Constants.appdata.getPhone(), Constants.appdata.getSchoolCode());
                            }
                        } else {
                            Toast.makeText(Login.this, jsonData.has("errmsg") ? jsonData.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Login.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Response response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response != null) {
                    Toast.makeText(Login.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        driverInfoCall.execute(Url.DRIVER_INFO_URL());
    }

    /**
     * Requests an OTP of type "register" for the given phone and school code. On both a success
     * and a server-reported error it goes on to postGetSession.
     */
    private void getOTP(String phoneNo, String schoolCode) {

        try {
            JSONObject getOtpObj = new JSONObject();
            getOtpObj.put("type", "register");
            getOtpObj.put("mobile_no", phoneNo);
            getOtpObj.put("code", schoolCode);

            Log.e("TAG", "getOtp: " + Url.GET_OTP_URL());

            if (getOtpCall != null && getOtpCall.isCancelled() == false) {
                getOtpCall.cancel(true);
            }
            final Dialog dialog = Constants.getProgressDialog(Login.this, "");
            if (!isFinishing())
                dialog.show();

            // Sent with empty token arguments, like the login call.
            getOtpCall = new AsyncCall(false, "", false, "", "POST", getOtpObj.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String responseData = response.getResponseBody();
                        try {
                            JSONObject jsonData = new JSONObject(responseData);
                            if (jsonData.getString("error").equals("0")) {
                                if (jsonData.has("response")) {
                                    // The session lookup follows only when the reply carries a
                                    // response object.
                                    postGetSession();
                                }
                            } else {
                                Toast.makeText(Login.this, jsonData.has("errmsg") ? jsonData.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                // After a server error the message is shown, but the session
                                // lookup still runs, so the Otp screen can open even when sending
                                // the code failed.
                                postGetSession();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Login.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        Toast.makeText(Login.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            getOtpCall.execute(Url.GET_OTP_URL());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "getOTPJsonEx: " + e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the session list with the stored tokens. Unlike the other requests it shows no
     * progress dialog.
     */
    private void postGetSession() {

        if (sessionCall != null && sessionCall.isCancelled() == false) {
            sessionCall.cancel(true);
        }
        Log.e("TAG", "postGetSession");
        sessionCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", "", new AsyncCallListener() {
            @Override
            public void onSuccess(Response response) {
                if (response != null) {
                    Log.e("TAG", "onSuccess: " + response.toString());
                    String responseData = response.getResponseBody();

                    try {
                        JSONObject jsonData = new JSONObject(responseData);
                        if (jsonData.getString("error").equals("0")) {
                            if (jsonData.has("response")) {
                                JSONArray sessionData = jsonData.getJSONArray("response");
                                // Entries whose active_status is anything other than "1" are
                                // skipped. When none is active, the codes are not stored and no
                                // screen opens.
                                for (int i = 0; i < sessionData.length(); i++) {
                                    JSONObject sessionDetails = sessionData.getJSONObject(i);
                                    if (sessionDetails.getString("active_status").equals("1")) {
                                        // Each active entry overwrites the stored session code and
                                        // rcode. With two active entries, the later one's values
                                        // remain.
                                        Constants.appdata.setSessionCode(sessionDetails.getString("code"));
                                        Constants.appdata.setRcode(sessionDetails.getString("rcode"));
                                        // PAGE_FROM "login" tells Otp to verify with type
                                        // "register" and to verify automatically once the last
                                        // digit is entered.
                                        startActivity(new Intent(Login.this, Otp.class).putExtra("PAGE_FROM", "login"));
                                        // Clears this task's activity stack, so Back on the Otp
                                        // screen does not return to login.
                                        finishAffinity();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(Login.this, jsonData.has("errmsg") ? jsonData.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("TAG", "onSuccessJsonEx: " + e.getLocalizedMessage());
                        Toast.makeText(Login.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Response response) {
                if (response != null) {
                    Log.e("TAG", "onFailure: " + response.toString());
                    // A transport failure shows the generic message, not the response's own text.
                    Toast.makeText(Login.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
        sessionCall.execute(Url.GET_SESSION_URL());
    }
}
