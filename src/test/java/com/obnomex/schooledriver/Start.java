package com.obnomex.schooledriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obnomex.schooledriver.Activities.Login;
import com.obnomex.schooledriver.Utils.AppData;
import com.obnomex.schooledriver.Utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URL;

import busportal.BusPortalServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Robolectric leaves out: runs the stand-in bus-portal server in-process and
 * points the app at it, creates the manifest's content providers as a device does before any
 * activity, then launches the manifest's launcher activity and leaves it resumed. The tests start
 * the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static BusPortalServer server;
    /** Runs each AsyncTask's background work when settle() asks for it. */
    private static PausedExecutorService requests;

    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        assertTrue(launcher instanceof Login);
        assertTrue(launcher.getWindow().getDecorView().isShown());
        assertNotNull(Constants.appdata);
    }

    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        for (ProviderInfo provider : packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        Intent main = packages.getLaunchIntentForPackage(app.getPackageName());
        return start(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main);
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return started;
    }

    /**
     * A fresh server for each test, on the port the app was pointed at; after the test, the static
     * state that a new process would not have is dropped.
     */
    public static class Host extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            int port = 0;
            if (server != null) {
                port = new URL(server.url()).getPort();
                server.stop();
            }
            server = new BusPortalServer(port, new File("stubs/server/busportal/data.json"), new File("target/busportal.p12"), "changeit");
            System.setProperty("busportal.url", server.url());
            requests = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(requests);
        }

        @Override
        protected void after() {
            try {
                java.lang.reflect.Field instance = AppData.class.getDeclaredField("INSTANCE");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            Constants.PICK_DROP_STATUS = "homePickUp";
        }
    }

    /** Runs the main looper and the app's requests in turn until neither has anything due. */
    public static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests.runAll() > 0);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        assertTrue(view.performClick());
        settle();
    }
}
