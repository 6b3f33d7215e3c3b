/*
 * Drives the signed-in Home screen under Robolectric. home() runs the real sign-in through
 * SignInTest and starts Home. Each test then taps real views through Start.click, which settles
 * the main looper and the app's queued requests before the test reads titles, rows, toasts,
 * dialogs and started intents. Small helpers turn views into strings; students(), for one, renders
 * the whole pick/drop list as one line so an ordering is checked in one assertion. The Start.Host
 * rule gives each test a fresh server and resets AppData afterwards, so tests may change
 * Constants.appdata freely.
 */
package com.obnomex.schooledriver;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Activities.Home;
import com.obnomex.schooledriver.Utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static com.obnomex.schooledriver.Start.click;
import static com.obnomex.schooledriver.Start.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and the screens it opens, against the stand-in server, on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeTest {
    @Rule
    public Start.Host host = new Start.Host();

    /** Signs in through the screens and opens Home; drops the location permission request it starts. */
    static Home home() throws Exception {
        // SignInTest.signIn returns the intent SetPin started, so Home receives exactly what the
        // sign-in flow passes it.
        Home home = Start.start(Home.class, SignInTest.signIn());
        // The loop empties the whole queue, not just one entry. That keeps later assertDialed and
        // assertNull checks from reading an intent Home started at launch.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Home home, int id) {
        return home.findViewById(id);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so a row
        // off screen fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Names of the pick/drop rows in order, each followed by "+" where it is already marked. */
    static String students(Home home) {
        RecyclerView list = list(home, R.id.rvPickup);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Example: with Aarav marked and moved last, the loop builds "Diya Verma Kabir Singh
            // Aarav Sharma+ ", and trim drops the final space.
            names.append(text(row, R.id.tvName)).append(row.findViewById(R.id.btnUndo).getVisibility() == View.VISIBLE ? "+ " : " ");
        }
        return names.toString().trim();
    }

    /** Robolectric draws no frames; the drawer's slide goes on in the draw pass, so the test runs it. */
    static void slide(DrawerLayout drawerLayout) {
        // 60 steps of 16 ms advance about 0.96 s of main-looper time, and computeScroll after each
        // step moves the drawer along its slide.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    /** Opens a drawer row's screen and checks the action bar's title. */
    static void open(Home home, int drawerRow, String title) {
        // click settles the looper and the queued requests, so the screen's data has arrived
        // before the title is read.
        click(home.findViewById(drawerRow));
        assertEquals(title, text(home.getWindow().getDecorView(), R.id.tvActionBarText));
    }

    static void answer(int button) {
        // Acts on the most recently shown dialog, so that dialog must have opened in the click
        // just before.
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    static void assertDialed(Home home, String number) {
        Intent dial = shadowOf(home).getNextStartedActivity();
        // The intent must be ACTION_DIAL with data of exactly "tel:" plus the digits, for example
        // tel:9900011111.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void dayListShowsSchoolDatePhaseAndPendingFirst() throws Exception {
        Home home = home();
        assertEquals("Home", text(home.getWindow().getDecorView(), R.id.tvActionBarText));
        assertEquals("Ramesh Kumar", text(home.getWindow().getDecorView(), R.id.tvDriverName));
        assertEquals("Green Valley Public School", text(home.getWindow().getDecorView(), R.id.tvSchoolName));
        // The expected date is built from the current clock in dd/MM/yyyy form, e.g. 05/03/2027.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()), text(home.getWindow().getDecorView(), R.id.tvDate));
        assertEquals("Home Pickup", text(home.getWindow().getDecorView(), R.id.tvStatus));
        assertEquals("Finish Pickup", text(home.getWindow().getDecorView(), R.id.btnFinishPickup));
        // No "+" appears, so none of the three students starts out marked.
        assertEquals("Aarav Sharma Diya Verma Kabir Singh", students(home));
        // The first row's button reads PICK, matching the Home Pickup phase shown in tvStatus.
        assertEquals("PICK", text(row(list(home, R.id.rvPickup), 0), R.id.btnPick));
    }

    /** The drawable resource a row's image shows, through Picasso or not; 0 while it loads. */
    static int shown(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.ivImg)).getDrawable();
        return image == null ? 0 : shadowOf(image).getCreatedFromResId();
    }

    @Test
    public void markMovesAStudentAmongTheMarkedAndUndoBringsItBack() throws Exception {
        Home home = home();
        // Picasso loads Aarav's photo on its own threads.
        for (int wait = 0; wait < 200 && shown(row(list(home, R.id.rvPickup), 0)) != R.drawable.ic_school_place_holder; wait++) {
            // Each turn sleeps 10 ms of real time so Picasso's threads can work, then runs 250 ms
            // of main-looper time to deliver the result. The 200-turn cap limits the wait to about
            // 2 s of real sleeping.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The first row must end on ic_school_place_holder; shown() returns 0 only while the image
        // is still loading.
        assertEquals(R.drawable.ic_school_place_holder, shown(row(list(home, R.id.rvPickup), 0)));
        click(row(list(home, R.id.rvPickup), 0).findViewById(R.id.btnPick));
        assertEquals("Picked from home!", ShadowToast.getTextOfLatestToast());
        // Marking moves the row to the end with a "+", and the other two shift up with their order
        // kept.
        assertEquals("Diya Verma Kabir Singh Aarav Sharma+", students(home));
        // Row 0 is now Diya, whose image is ic_user. This checks that the rebound row shows the
        // new student's image, not Aarav's.
        assertEquals(R.drawable.ic_user, shown(row(list(home, R.id.rvPickup), 0)));

        // Aarav now sits at position 2, so undo is clicked there, and he returns to the front.
        click(row(list(home, R.id.rvPickup), 2).findViewById(R.id.btnUndo));
        assertEquals("Aarav Sharma Diya Verma Kabir Singh", students(home));
    }

    @Test
    public void finishMovesThroughThePhasesAndStartsAfresh() throws Exception {
        Home home = home();
        View decor = home.getWindow().getDecorView();
        click(row(list(home, R.id.rvPickup), 0).findViewById(R.id.btnPick));
        click(home.findViewById(R.id.btnFinishPickup));
        // Answering No leaves the phase at Home Pickup, so the loop below starts from there.
        answer(R.id.btNo);
        assertEquals("Home Pickup", text(decor, R.id.tvStatus));

        // Each entry lists what one confirmed finish should show: the status, the finish button's
        // text and the first row's button text. The four finishes run a full cycle back to Home
        // Pickup.
        String[][] phases = {{"School Drop", "Finish Drop", "DROP"}, {"School Pickup", "Finish Pickup", "PICK"},
                {"Home Drop", "Finish Drop Off", "DROP"}, {"Home Pickup", "Finish Pickup", "PICK"}};
        for (String[] phase : phases) {
            click(home.findViewById(R.id.btnFinishPickup));
            answer(R.id.btYes);
            assertEquals(phase[0], text(decor, R.id.tvStatus));
            assertEquals(phase[1], text(decor, R.id.btnFinishPickup));
            assertEquals(phase[2], text(row(list(home, R.id.rvPickup), 0), R.id.btnPick));
        }
        // After four confirmed finishes the stored pick/drop state reads "1". No row is marked any
        // more, although Aarav was marked before the first finish.
        assertEquals("1", Constants.appdata.getPickDropState());
        assertEquals("Aarav Sharma Diya Verma Kabir Singh", students(home));
    }

    @Test
    public void guardianNameDialsTheStudentsNumber() throws Exception {
        Home home = home();
        // Tapping row 0's guardian name dials that student's mobile.
        click(row(list(home, R.id.rvPickup), 0).findViewById(R.id.tvGuardianName));
        assertDialed(home, "9900011111");
        click(row(list(home, R.id.rvPickup), 2).findViewById(R.id.tvGuardianName));
        // Row 2 has no number on record, so a toast shows and, as checked next, no activity
        // starts.
        assertEquals("No contact number found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void resumedHomeReportsTheFixEveryTwentySeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before Home is created, so it can receive location
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Home home = home();
        // With no fix yet, a 20 s interval sends nothing, and the server holds no location for
        // vehicle V101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Start.settle();
        assertNull(server.location("V101"));

        // After a simulated GPS fix and one more 20 s interval, the server holds the coordinates
        // as strings, for example "28.6129".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6129);
        fix.setLongitude(77.2295);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Start.settle();
        assertEquals("28.6129", server.location("V101").getString("latitude"));
        assertEquals("77.2295", server.location("V101").getString("longitude"));
    }

    @Test
    public void profileShowsDriverHelpersAndVehicle() throws Exception {
        Home home = home();
        open(home, R.id.llDrawerProfile, "Profile");
        View decor = home.getWindow().getDecorView();
        // Opening a drawer screen sets ivMenu's tag to "back". menuDrawerBackAndExit checks that
        // one press brings it back to "menu".
        assertEquals("back", home.findViewById(R.id.ivMenu).getTag());
        assertEquals("Ramesh Kumar", text(decor, R.id.tvName));
        assertEquals("DL-0420110012345", text(decor, R.id.tvLicence));
        assertEquals("9123456780", text(decor, R.id.tvAlterMob));
        assertEquals("Bus 7", text(decor, R.id.tvBusNo));
        assertEquals("40", text(decor, R.id.tvBusCapacity));
        RecyclerView helpers = list(home, R.id.rvHelper);
        assertEquals(2, helpers.getAdapter().getItemCount());
        assertEquals("Mohan Lal", text(row(helpers, 1), R.id.tvHelperName));
    }

    @Test
    public void routeShowsStopsAndAStopsStudents() throws Exception {
        Home home = home();
        open(home, R.id.llDrawerRouteDetails, "Route Details");
        RecyclerView stops = list(home, R.id.rvRoute);
        assertEquals(3, stops.getAdapter().getItemCount());
        // Row 1 hides its left half and shows the stop name on the right. Rows 0 and 2 are clicked
        // on their left half below.
        assertEquals(View.INVISIBLE, row(stops, 1).findViewById(R.id.llLeft).getVisibility());
        assertEquals("Mill Lane Market", text(row(stops, 1), R.id.tvRight));

        // Clicking a stop opens a dialog listing that stop's students. Its guardian names dial
        // just like the main list's, and Cancel closes it.
        click(row(stops, 0).findViewById(R.id.llLeft));
        Dialog students = ShadowDialog.getLatestDialog();
        RecyclerView rows = students.findViewById(R.id.rvStudent);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Diya Verma", text(row(rows, 1), R.id.tvName));
        click(row(rows, 1).findViewById(R.id.tvGuardianName));
        assertDialed(home, "9900022222");
        answer(R.id.btnCancel);
        assertFalse(students.isShowing());

        // The third stop has no students, so a toast is shown.
        click(row(stops, 2).findViewById(R.id.llLeft));
        assertEquals("No student found on this route!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holidaysOfTheSessionAreNumbered() throws Exception {
        Home home = home();
        open(home, R.id.llDrawerHoliday, "Holiday");
        RecyclerView holidays = list(home, R.id.rvHoliday);
        assertEquals(3, holidays.getAdapter().getItemCount());
        // tvNo is the 1-based row number, so position 2 shows "3".
        assertEquals("3", text(row(holidays, 2), R.id.tvNo));
        assertEquals("Winter Vacation", text(row(holidays, 2), R.id.tvName));
        // Both dates share one text field: the from-date, a newline, then the to-date.
        assertEquals("2026-12-25\n2027-01-05", text(row(holidays, 2), R.id.tvDate));
    }

    @Test
    public void notificationsShowTenRows() throws Exception {
        Home home = home();
        open(home, R.id.llDrawerNoti, "Notification");
        assertEquals(10, list(home, R.id.rvNoti).getAdapter().getItemCount());
    }

    @Test
    public void emergencyContactsListAndCall() throws Exception {
        Home home = home();
        open(home, R.id.llDrawerSOS, "Emergency Contacts");
        RecyclerView contacts = list(home, R.id.rvEmergency);
        assertEquals(3, contacts.getAdapter().getItemCount());
        assertEquals("Principal", text(row(contacts, 1), R.id.tvName));
        // Dialing row 1's number shows that the position handed to the helper maps back to the
        // right contact.
        click(row(contacts, 1).findViewById(R.id.btnCall));
        assertDialed(home, "9810098100");
    }

    @Test
    public void menuDrawerBackAndExit() throws Exception {
        Home home = home();
        DrawerLayout drawerLayout = home.findViewById(R.id.drawerLayout);
        View drawer = home.findViewById(R.id.drawer);
        // ivMenu toggles the drawer: the first press opens it and the second closes it. Each press
        // is followed by slide so the drawer finishes moving.
        click(home.findViewById(R.id.ivMenu));
        slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        click(home.findViewById(R.id.ivMenu));
        slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        // A drawer row opens its screen by performClick even with the drawer shut. After that,
        // ivMenu returns to Home instead of opening the drawer.
        click(home.findViewById(R.id.llDrawerHoliday));
        click(home.findViewById(R.id.ivMenu));
        assertEquals("Home", text(home.getWindow().getDecorView(), R.id.tvActionBarText));
        assertEquals("menu", home.findViewById(R.id.ivMenu).getTag());

        click(home.findViewById(R.id.llDrawerProfile));
        click(home.findViewById(R.id.llDrawerNoti));
        click(home.findViewById(R.id.llDrawerHome));
        // After opening Profile, Notification and Home in a row, the fragment back stack holds one
        // entry, not one for each screen opened.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Home", text(home.getWindow().getDecorView(), R.id.tvActionBarText));

        click(home.findViewById(R.id.llExit));
        answer(R.id.btNo);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The first back press only shows a warning. The second, with no time passing in between,
        // finishes Home.
        home.onBackPressed();
        assertEquals("Press back again to exit app.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Turning the phone while a screen loads makes a new Home; the old screen's late reply changes nothing. */
    @Test
    public void replyToAScreenTurnedAwayIsDropped() throws Exception {
        Intent intent = SignInTest.signIn();
        // The token is changed after sign-in, so only requests made from Home carry it.
        Constants.appdata.setAuthToken("Bearer refused");
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, intent).setup();
        // recreate destroys the activity and builds a new one, as turning the phone does. settle
        // then runs whatever the old instance left queued.
        home.recreate();
        Start.settle();
        // Each drawer screen is opened with its request still queued, because idle runs only the
        // looper. The activity is then recreated before settle lets that request run.
        for (int drawerRow : new int[]{R.id.llDrawerProfile, R.id.llDrawerRouteDetails}) {
            home.get().findViewById(drawerRow).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home.recreate();
            Start.settle();
        }
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRefusalsShowAsToasts() throws Exception {
        Home home = home();
        // Each refusal comes from changing one stored value that the request sends: first the
        // session code, then the vehicle id, then the token.
        Constants.appdata.setSessionCode("2024-25");
        click(home.findViewById(R.id.llDrawerHoliday));
        assertEquals("No holiday found!", ShadowToast.getTextOfLatestToast());

        Constants.appdata.setVehicleId("V999");
        // ivMenu is pressed first because the previous drawer screen left it in its "back" state,
        // and pressing it returns to Home.
        click(home.findViewById(R.id.ivMenu));
        click(home.findViewById(R.id.llDrawerRouteDetails));
        assertEquals("Invalid vehicle!", ShadowToast.getTextOfLatestToast());

        Constants.appdata.setAuthToken("Bearer refused");
        click(home.findViewById(R.id.ivMenu));
        click(home.findViewById(R.id.llDrawerProfile));
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
    }
}
