/*
 * Walks sign-in from the launcher screen to Home through real views. login() fills the two Login
 * fields, and typeOtp() fills the six Otp boxes. signIn() chains both with SetPin, taking the OTP
 * the server recorded for the school and mobile. Tests check started intents, toasts and the
 * values written to Constants.appdata, and HomeTest reuses signIn() to reach Home. Requests run
 * only when Start.settle runs them, so each helper settles before its results are read.
 */
package com.obnomex.schooledriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.obnomex.schooledriver.Activities.Home;
import com.obnomex.schooledriver.Activities.Otp;
import com.obnomex.schooledriver.Activities.SetPin;
import com.obnomex.schooledriver.Utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.obnomex.schooledriver.Start.click;
import static com.obnomex.schooledriver.Start.server;
import static com.obnomex.schooledriver.Start.settle;
import static com.obnomex.schooledriver.Start.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, Otp and SetPin against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Used by signIn and most tests, so the server's data must hold this school and mobile.
     */
    static final String SCHOOL = "GVS01", MOBILE = "9876543210";

    @Rule
    public Start.Host host = new Start.Host();

    /** Types the school code and mobile on the launcher screen and taps Next. */
    static Activity login(String school, String mobile) throws Exception {
        // launch creates the content providers and then starts the manifest's launcher activity,
        // so this is Login as the app opens it.
        Activity login = Start.launch();
        type(login, R.id.etSchoolCode, school);
        type(login, R.id.etMobile, mobile);
        click(login.findViewById(R.id.btNext));
        return login;
    }

    /** Types one digit a field; Robolectric's window reports focus only as the test sets it. */
    static void typeOtp(Activity otp, String code) {
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        // code needs at least six characters, or substring throws; each box gets one character, in
        // order.
        for (int i = 0; i < 6; i++) {
            shadowOf(otp).setCurrentFocus(otp.findViewById(fields[i]));
            type(otp, fields[i], code.substring(i, i + 1));
        }
        // Settling after the sixth digit lets the verification request run and its reply be
        // handled.
        settle();
    }

    /** The whole sign-in through the screens; returns the intent SetPin opens Home with. */
    static Intent signIn() throws Exception {
        // Login queues the intent that starts Otp; it is taken from the queue and used to build
        // the Otp screen.
        Intent toOtp = shadowOf(login(SCHOOL, MOBILE)).getNextStartedActivity();
        Otp otp = Start.start(Otp.class, toOtp);
        // server.otpSentTo reads the code the server issued, so no fixed OTP is needed.
        typeOtp(otp, server.otpSentTo(SCHOOL, MOBILE));
        SetPin setPin = Start.start(SetPin.class, shadowOf(otp).getNextStartedActivity());
        type(setPin, R.id.etPin, "4321");
        click(setPin.findViewById(R.id.btSetPin));
        // The next started intent is Home's, because SetPin starts nothing else.
        return shadowOf(setPin).getNextStartedActivity();
    }

    @Test
    public void signInReachesOtpWithTokensAndSession() throws Exception {
        Activity login = login(SCHOOL, MOBILE);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Otp.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("PAGE_FROM"));
        assertTrue(login.isFinishing());
        // These checks read what the login reply stored: an auth token with the Bearer prefix, a
        // non-empty db token, the session and the vehicle.
        assertTrue(Constants.appdata.getAuthToken().startsWith("Bearer "));
        assertNotEquals("", Constants.appdata.getDbToken());
        assertEquals("2026-27", Constants.appdata.getSessionCode());
        assertEquals("V101", Constants.appdata.getVehicleId());

        Otp otp = Start.start(Otp.class, next);
        // Only the last four digits of the mobile show; 9876543210 becomes xxxxxx3210.
        assertTrue(((TextView) otp.findViewById(R.id.tvEnterOtpLabel)).getText().toString().endsWith("xxxxxx3210"));
    }

    @Test
    public void loginChecksAndOfflineShowTheirToastAndSendNothing() throws Exception {
        // Each case fails one check before any request is sent: an empty school code, a mobile of
        // a single space that counts as blank, and a five-digit mobile.
        String[][] cases = {{"", MOBILE, "School code can  not be left blank!"}, {SCHOOL, " ", "Mobile can  not be left blank!"},
                {SCHOOL, "98765", "Invalid mobile number, please check.."}};
        for (String[] input : cases) {
            Activity login = login(input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app treat the device as offline. otpSentTo then staying
        // null shows that no OTP was requested.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(SCHOOL, MOBILE);
        assertEquals(app.getString(R.string.noInternetText), ShadowToast.getTextOfLatestToast());
        assertNull(server.otpSentTo(SCHOOL, MOBILE));
    }

    @Test
    public void serverRefusalsShowTheServersMessageAndStay() throws Exception {
        // The server refuses an unknown school and a school with no session. The screen stays open
        // and starts nothing.
        String[][] cases = {{"NOPE", MOBILE, "Invalid school code!"}, {"GVS02", "9876501234", "No session found!"}};
        for (String[] input : cases) {
            Activity login = login(input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void issuedOtpOpensSetPinAndAWrongOneStays() throws Exception {
        Otp otp = Start.start(Otp.class, shadowOf(login(SCHOOL, MOBILE)).getNextStartedActivity());
        String issued = server.otpSentTo(SCHOOL, MOBILE);
        // The wrong code is any six digits other than the issued one: 000000, or 111111 if 000000
        // was the issued code.
        typeOtp(otp, issued.equals("000000") ? "111111" : "000000");
        assertEquals("Invalid OTP!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        typeOtp(otp, issued);
        assertEquals(SetPin.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Constants.appdata.getOtpVerified());
        // No log line may contain the issued OTP.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(issued));
        }
    }

    @Test
    public void resendAfterTheCountdownSendsANewOtpThatVerifies() throws Exception {
        Otp otp = Start.start(Otp.class, shadowOf(login(SCHOOL, MOBILE)).getNextStartedActivity());
        String first = server.otpSentTo(SCHOOL, MOBILE);
        TextView resend = otp.findViewById(R.id.btResend);
        assertFalse(resend.isEnabled());

        // Ten minutes of looper time runs past the resend countdown and enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(resend.isEnabled());
        click(resend);
        assertEquals(otp.getString(R.string.otpSendMessage), ShadowToast.getTextOfLatestToast());
        // Right after the resend, the button is disabled again.
        assertFalse(resend.isEnabled());
        String second = server.otpSentTo(SCHOOL, MOBILE);
        // This only checks that a code was recorded; it need not differ from the first one.
        assertNotEquals(null, second);

        typeOtp(otp, second);
        assertEquals(SetPin.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setPinStoresThePinAndOpensHome() throws Exception {
        Intent home = signIn();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("4321", Constants.appdata.getPin());
    }

    @Test
    public void blankPinStaysOnSetPin() {
        // An empty intent is enough, because SetPin reads no extras.
        SetPin setPin = Start.start(SetPin.class, new Intent());
        click(setPin.findViewById(R.id.btSetPin));
        assertEquals("PIN can  not be left blank!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setPin).getNextStartedActivity());
        // The PIN reads as empty here because Host reset AppData after the previous test and
        // nothing has stored a PIN since.
        assertEquals("", Constants.appdata.getPin());
    }
}
