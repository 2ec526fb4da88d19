/*
 * Robolectric tests for getting into an app. They cover entering a download code, relaunching from
 * what the install saved, opening a saved app offline through the "load_app" extra, and choosing
 * the first screen of a multi-event app. The private helpers cut the network, read the latest
 * alert's message, and rebuild the ValrerenContext singleton the way a new process would. That
 * last step lets a test check that the stored configs, app row and event are enough to open the
 * right screen.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.AppTest;
import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class OpenAppTest extends AppTest {

    @Test
    public void codeEntryInstallsTheAppAndOpensItsEvent() throws Exception {
        Activity home = installDemoApp();

        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        ValrerenContext context = ValrerenContext.getInstance();
        assertTrue(context.getAppPref().config.installed);
        // The install records both the installed flag and a database version in the app
        // preferences.
        assertEquals(Integer.valueOf(43), context.getAppPref().config.databaseVersion);
        assertEquals("ev-2026", context.getCurrentAppEvent().id);
    }

    @Test
    public void emptyCodeDoesNothingAndUnknownCodeShowsTheIncorrectCodeAlert() throws Exception {
        // An empty code starts nothing and shows neither a toast nor a dialog. An unknown code
        // shows the incorrect-code message as a toast.
        assertNull(enterCode(""));
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertNull(enterCode("NOSUCHAPP"));
        assertEquals(app.getString(R.string.incorrect_download_app_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutConnectionTheCodeEntryShowsTheNoConnectionAlert() throws Exception {
        offline();
        // Offline, the same demo code starts nothing and shows the no-connection text in an alert
        // instead.
        assertNull(enterCode(DEMO_CODE));
        assertEquals(app.getString(R.string.error_no_connection), alertText());
    }

    /** A new process reads back what the install saved and opens the event from the launcher. */
    @Test
    public void relaunchOpensTheInstalledEventFromWhatTheInstallSaved() throws Exception {
        installDemoApp();
        newProcess();

        // After the rebuild, the launcher intent must reach home using only the saved private and
        // public configs, app row and event.
        Activity home = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        ValrerenContext context = ValrerenContext.getInstance();
        assertEquals("valrerendemo", context.getPrivateAppConfig().getAPP_NAME());
        assertEquals("valrerendemo-android", context.getPrivateAppConfig().getCLIENT_ID());
        assertEquals("#1b7f79", context.getPublicAppConfig().theme_ui_color);
        App stored = context.getApp();
        assertEquals("Valreren Demo 2026", stored.title);
        assertTrue(stored.downloaded_by_code);
        AppEvent event = context.getCurrentAppEvent();
        assertEquals("Valreren Expo 2026", event.name);
        assertTrue(event.downloaded);
        assertNotNull(context.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", event.id));
        assertTrue(context.isAppDownloaded("valrerendemo"));

        // Back to the store and the same code again: the downloaded app opens from its saved row.
        new CloseAppTask(home, context).execute();
        assertEquals(MainActivity.class.getName(), settle().getComponent().getClassName());
        home = installDemoApp();
        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        assertEquals("ev-2026", ValrerenContext.getInstance().getCurrentAppEvent().id);

        // The splash goes on to the event home also before the app is loaded.
        ValrerenContext.getInstance().setApp(null);
        Activity splash = start(new Intent(app, SplashActivity.class));
        assertEquals(HomeActivity.class.getName(), settle().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aServerErrorInTheEventSyncLeavesNoUpdateRunning() throws Exception {
        // Sponsors becomes a string where the event data otherwise holds an array, which makes the
        // event sync fail and the app go back to MainActivity.
        demoAppData().getAsJsonArray("events").get(0).getAsJsonObject().addProperty("sponsors", "broken");
        Activity detail = start(enterCode(DEMO_CODE));
        detail.findViewById(R.id.action).performClick();
        assertEquals(MainActivity.class, follow(settle()).getClass());
        // The private static isUpdating flag is read by reflection; it must be false after the
        // failed sync.
        Field updating = ValrerenContext.class.getDeclaredField("isUpdating");
        updating.setAccessible(true);
        assertFalse(updating.getBoolean(null));
    }

    /** Offline, "load_app" opens a saved app from its configs; an app with none saved shows the alert. */
    @Test
    public void loadAppExtraOpensASavedAppOffline() throws Exception {
        installDemoApp();
        newProcess();
        offline();

        // Offline and in a fresh process, "load_app" with a saved app name opens its event home.
        Activity home = follow(new Intent(app, MainActivity.class).putExtra("load_app", "valrerendemo"));
        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        assertEquals("ev-2026", ValrerenContext.getInstance().getCurrentAppEvent().id);

        start(new Intent(app, MainActivity.class).putExtra("load_app", "otherapp"));
        assertNull(settle());
        assertEquals(app.getString(R.string.error_no_connection), alertText());
        // For an app with no saved configs, the alert's positive button opens a list holding one
        // saved app, the demo.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView apps = start(settle()).findViewById(R.id.list);
        assertEquals(1, apps.getCount());
        assertEquals("Valreren Demo 2026", ((String[]) apps.getItemAtPosition(0))[0]);
    }

    /** A multi-event app: event code asked, else all events, else (one downloaded) my events. */
    @Test
    public void multiEventAppRelaunchesToTheEventsScreenSplashChooses() throws Exception {
        Activity detail = start(enterCode("FAIRS2026"));
        detail.findViewById(R.id.action).performClick();
        Activity screen = follow(settle());
        assertTrue(screen.getClass().getName(), screen instanceof EnterCodeEventActivity);

        ValrerenContext context = ValrerenContext.getInstance();
        PublicAppConfig config = context.getPublicAppConfig();
        // With the event-code question turned off and saved, a relaunch goes to AllEventsActivity
        // instead of the code entry.
        config.ask_for_event_code_on_launch = false;
        context.saveLocalPublicAppConfig("valrerenfairs", config);
        newProcess();
        screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(AllEventsActivity.class, screen.getClass());

        AppEvent spring = new AppEvent();
        spring.id = "ev-spring";
        // Storing this event changes the relaunch target to MyEventsActivity, which lists one
        // event.
        ValrerenContext.getInstance().getAppEventManager().updateAppEvent(spring);
        newProcess();
        screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MyEventsActivity.class, screen.getClass());
        ListView events = screen.findViewById(R.id.list);
        assertEquals(1, events.getCount());
        assertEquals("Spring Fair 2026", ((AppEvent) events.getItemAtPosition(0)).name);
    }

    private void offline() {
        // A null active network is how the connectivity shadow reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private String alertText() {
        // Fails the test outright when no alert was shown; otherwise returns the dialog's
        // R.id.message text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** As a new process: the context is made again from what the app saved (ValrerenApplication.onCreate). */
    private void newProcess() throws Exception {
        // Nulling the static instance drops everything held only in memory, so app.onCreate must
        // rebuild the context from stored data alone.
        Field instance = ValrerenContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate();
    }
}
