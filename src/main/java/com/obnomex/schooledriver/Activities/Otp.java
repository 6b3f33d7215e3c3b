/*
 * Collects a six-digit OTP across six single-character boxes, verifies it with the server, and
 * opens SetPin on success. The PAGE_FROM extra, held in from, decides whether filling the last box
 * triggers verification and which type, "register" or "reset-password", the verify and resend
 * requests send. A ten-minute CountDownTimer shows the remaining seconds and enables resend only
 * when it finishes. A successful resend clears the boxes and restarts the timer. Phone number and
 * school code are read from Constants.appdata, which Login fills earlier.
 */
package com.obnomex.schooledriver.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.obnomex.schooledriver.Utils.Url;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCall;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCallListener;
import com.obnomex.schooledriver.WebServiceHelper.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Otp extends AppCompatActivity implements View.OnClickListener {
    private EditText et1, et2, et3, et4, et5, et6;
    private Button btNext, btResend;
    private TextView tvEnterOtpLabel, tvSeconds;
    /**
     * These stay empty only when the intent has no extras at all. With extras that lack a key,
     * getString returns null instead.
     */
    private String from = "", reason = "";
    private AsyncCall verifyOtpCall, getOtpCall;
    private String uniqueCode = "";
    /**
     * Replaced on every showTimer call. resendOtp and onDestroy cancel the current instance.
     */
    private CountDownTimer timer;

    /**
     * The order matters: views must be found before clicks and text watchers are attached, and the
     * timer starts last because it writes to tvSeconds and btResend.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            from = extra.getString("PAGE_FROM");
            reason = extra.getString("Reason");
        }

        Constants.hideTopbar(this);
        initViews();
        initClicks();
        setupET();

        // Resend stays disabled and greyed until the timer's onFinish enables it.
        btResend.setEnabled(false);
        btResend.setTextColor(getResources().getColor(R.color.hintCol));

        showTimer();
    }

    private void initViews() {
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        btNext = findViewById(R.id.btNext);
        btResend = findViewById(R.id.btResend);

        tvEnterOtpLabel = findViewById(R.id.tvEnterOtpLabel);
        tvSeconds = findViewById(R.id.tvSeconds);

        // The phone number must have at least 10 characters for substring(6, 10). For "0123456789"
        // it takes indices 6 to 9, so the label ends in "xxxxxx6789".
        if (!Constants.appdata.getPhone().equalsIgnoreCase("")) {
            String lastFourNo = Constants.appdata.getPhone().substring(6, 10);
            tvEnterOtpLabel.setText("Please enter the OTP sent to your registered mobile number xxxxxx" + lastFourNo);
            Log.e("TAG", "initViews: " + lastFourNo);
        }
    }

    private void initClicks() {
        btNext.setOnClickListener(this);
        btResend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the resend button is handled here. Verification starts from the sixth box's text
        // watcher instead.
        switch (view.getId()) {
            case R.id.btResend:
                resendOtp(Constants.appdata.getPhone(), Constants.appdata.getSchoolCode());
                break;
        }
    }

    private void setupET() {
        Constants.showKeyBoard(Otp.this, et1);
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Auto-advance: once a box holds one character, focus moves to the next box.
                if (s.toString().length() == 1) {
                    et2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1) {
                    et3.requestFocus();
                } else if (count == 0) {
                    et1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1) {
                    et4.requestFocus();
                } else if (count == 0) {
                    et2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1) {
                    et5.requestFocus();
                } else if (count == 0) {
                    et3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1) {
                    et6.requestFocus();
                } else if (count == 0) {
                    et4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A character in the last box hides the keyboard and joins all six boxes in order.
                // If an earlier box is empty, the joined code is shorter than six characters and
                // is sent that way.
                if (s.toString().length() == 1) {
                    Constants.hideKeyBoard(Otp.this, getCurrentFocus());
                    String enteredOtp = et1.getText().toString().trim() + et2.getText().toString().trim() + et3.getText().toString().trim() + et4.getText().toString().trim() + et5.getText().toString().trim() + et6.getText().toString().trim();

                    // Only "PIN" and "login" trigger verification here. Any other from value, such
                    // as "ForgotPasswordVerify", fills the boxes without sending anything.
                    if (from.equals("PIN")) {
                        verifyOtp(Constants.appdata.getSchoolCode(), enteredOtp);
                    } else if (from.equals("login")) {
                        verifyOtp(Constants.appdata.getSchoolCode(), enteredOtp);
                    }
                } else if (count == 0) {
                    et5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts the type, stored phone, school code and entered OTP with empty token arguments. Any
     * from other than "login" maps to "reset-password". The type must match the one used when the
     * code was requested.
     */
    private void verifyOtp(String code, String otp) {
        try {
            JSONObject verifyOtpObj = new JSONObject();
            if (from.equalsIgnoreCase("login")) {
                verifyOtpObj.put("type", "register");
            } else if (from.equalsIgnoreCase("ForgotPasswordVerify")) {
                verifyOtpObj.put("type", "reset-password");
            } else {
                verifyOtpObj.put("type", "reset-password");
            }
            verifyOtpObj.put("mobile_no", Constants.appdata.getPhone());
            verifyOtpObj.put("code", code);
            verifyOtpObj.put("otp", otp);

            Log.e("TAG", "verifyOtp: " + Url.VERIFY_OTP_URL());

            // Requests cancellation of an earlier, still-pending verification. Re-entering the
            // last digit quickly would otherwise start a second one.
            if (verifyOtpCall != null && verifyOtpCall.isCancelled() == false) {
                verifyOtpCall.cancel(true);
            }
            final Dialog dialog = Constants.getProgressDialog(Otp.this, "");
            if (!isFinishing())
                dialog.show();
            verifyOtpCall = new AsyncCall(false, "", false, "", "POST", verifyOtpObj.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String responseData = response.getResponseBody();
                        try {
                            JSONObject jsonData = new JSONObject(responseData);
                            // On success the verified flag is stored and SetPin opens whatever
                            // from was. On an error reply the boxes keep their contents, so the
                            // user can correct a digit.
                            if (jsonData.getString("error").equals("0")) {
                                if (jsonData.has("response")) {
                                    Toast.makeText(Otp.this, "Otp successfully verified.", Toast.LENGTH_SHORT).show();
                                    Constants.appdata.setIsOtpVerified("1");
                                    startActivity(new Intent(Otp.this, SetPin.class));
                                    // Clears the task's activity stack, so Back from SetPin does
                                    // not reach this screen or login.
                                    finishAffinity();
                                }
                            } else {
                                Toast.makeText(Otp.this, jsonData.has("errmsg") ? jsonData.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Otp.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        // A transport failure leaves the boxes and the timer untouched.
                        Toast.makeText(Otp.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            verifyOtpCall.execute(Url.VERIFY_OTP_URL());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "verifyOTPJsonEx: " + e.getLocalizedMessage());
        }
    }

    /**
     * Requests a fresh OTP for the same phone and school code, then resets the input boxes and the
     * countdown when the reply confirms it.
     */
    private void resendOtp(String phoneNo, String schoolCode) {

        try {
            JSONObject getOtpObj = new JSONObject();
            // The same type as verifyOtp sends, so the resent code verifies.
            if (from.equalsIgnoreCase("login")) {
                getOtpObj.put("type", "register");
            } else if (from.equalsIgnoreCase("ForgotPasswordVerify")) {
                getOtpObj.put("type", "reset-password");
            } else {
                getOtpObj.put("type", "reset-password");
            }
            getOtpObj.put("mobile_no", phoneNo);
            getOtpObj.put("code", schoolCode);

            Log.e("TAG", "getOtp: " + Url.GET_OTP_URL());

            if (getOtpCall != null && getOtpCall.isCancelled() == false) {
                getOtpCall.cancel(true);
            }
            final Dialog dialog = Constants.getProgressDialog(Otp.this, "");
            if (!isFinishing())
                dialog.show();

            // Sent with empty token arguments, like the verify call.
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
                                    // Clearing each box fires its watcher with count 0, which
                                    // moves focus backwards. Calling showKeyBoard afterwards
                                    // leaves focus on et1.
                                    et1.setText("");
                                    et2.setText("");
                                    et3.setText("");
                                    et4.setText("");
                                    et5.setText("");
                                    et6.setText("");

                                    Constants.showKeyBoard(Otp.this, et1);

                                    // The old timer is cancelled before showTimer makes a new one.
                                    // Otherwise both would keep writing to tvSeconds, and the old
                                    // one could re-enable resend early.
                                    timer.cancel();
                                    btResend.setEnabled(false);
                                    btResend.setTextColor(getResources().getColor(R.color.hintCol));
                                    showTimer();

                                    Toast.makeText(Otp.this, getString(R.string.otpSendMessage), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // On an error reply the old countdown, boxes and button state are
                                // left as they were.
                                Toast.makeText(Otp.this, jsonData.has("errmsg") ? jsonData.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Otp.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (response != null) {
                        Toast.makeText(Otp.this, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            getOtpCall.execute(Url.GET_OTP_URL());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "getOTPJsonEx: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Otherwise the countdown keeps running and updating this screen's views after it closes.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Starts a 10-minute countdown that ticks once a second and stores it in timer. Callers must
     * cancel any previous instance first.
     */
    private void showTimer() {
        timer = new CountDownTimer(600000, 1000) {  //600000 millsecs = 10 minutes
            @Override
            public void onTick(long l) {
                // Integer division truncates. With 545,300 ms left the label shows 545.
                String time = "Seconds remaining : " + (l / 1000);
                tvSeconds.setText(time);
            }

            @Override
            public void onFinish() {
                // Expiry is only shown and the resend button enabled; the boxes stay editable and
                // verification can still be sent.
                tvSeconds.setText("Otp expired! please resend otp for verify.");
                btResend.setEnabled(true);
                btResend.setTextColor(getResources().getColor(R.color.yellow));
            }
        }.start();
    }
}
