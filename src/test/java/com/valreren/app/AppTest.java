package com.valreren.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.valreren.app.application.MainThreadBus;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.helpers.RequestManager;
import com.valreren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server for each test, on the port that the manifest's
 * CONFIG_API_URL names, and the host's part of running the app (starting the activities it asks for and
 * letting the main looper and the background work run).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String DEMO_CODE = "DEMO2026";

    protected StandInServer server;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(8089);
        // Each test is a new process: a bus without the listeners of earlier tests' screens, and
        // (with its new data folder) none of their open database helpers.
        ValrerenApplication.bus = new MainThreadBus();
        Field instances = com.valreren.app.helpers.DatabaseHelper.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Builds and starts the activity that intent names. */
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, letting background tasks and requests finish, until the app starts
     * an activity (returned) or nothing has been started for about two seconds (null).
     */
    protected Intent settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Starts intent's activity and each one it goes on to, and returns the last. */
    protected Activity follow(Intent intent) throws Exception {
        Activity top = null;
        for (int step = 0; step < 20 && intent != null; step++) {
            top = start(intent);
            intent = settle();
        }
        return top;
    }

    /** Types code on the launcher's code-entry screen and presses the button; returns the next screen. */
    protected Intent enterCode(String code) throws Exception {
        Activity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((EditText) main.findViewById(R.id.app_code)).setText(code);
        main.findViewById(R.id.button).performClick();
        return settle();
    }

    /** Installs the stand-in's app as a user does (J1) and returns the screen it ends on. */
    protected Activity installDemoApp() throws Exception {
        Activity detail = start(enterCode(DEMO_CODE));
        detail.findViewById(R.id.action).performClick();
        return follow(settle());
    }

    /** Logs Ana in on the login screen, as she would type it, and lets the login finish. */
    protected void logInAsAna(Activity login) throws InterruptedException {
        ((EditText) login.findViewById(R.id.email)).setText("ana@valreren.test");
        ((EditText) login.findViewById(R.id.password)).setText("ana-pass-1");
        login.findViewById(R.id.submit).performClick();
        settle();
    }

        /** Lets the drawer of screen slide open or shut, as the frames that draw it would. */
    protected void slideDrawer(Activity screen) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Volley's network threads now running, the app's one queue made first: each other request
     * queue starts its own, until it is stopped.
     */
    protected long volleyThreads() {
        RequestManager.getInstance(app).getRequestQueue();
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The demo app in the running stand-in's data: a test changes it as the app's organiser would. */
    protected JsonObject demoAppData() throws Exception {
        Field data = StandInServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((JsonObject) data.get(server)).getAsJsonArray("apps").get(0).getAsJsonObject();
    }
}
