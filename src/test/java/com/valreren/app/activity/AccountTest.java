/*
 * Each test first installs the demo app through AppTest, then drives the screens by clicking and
 * typing, and reads the results from the shared ValrerenContext: the current user, its flags and
 * the local database. The helpers return activities without settling, so each test decides when
 * the looper runs and checks whether the app started a new screen (settle returns its intent) or
 * not (null). Session expiry is forced in two ways: by restarting the server so it forgets the
 * tokens it issued, and by making the app's own token request fail.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.User;
import com.valreren.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J5: log in, register, my account, forced password change and session expiry, from the drawer of
 * the installed demo app against the stand-in server.
 */
public class AccountTest extends AppTest {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Always read afresh from the context's user manager, so each assertion sees the state left by
     * the last settle.
     */
    private static User user() {
        return ValrerenContext.getInstance().getUserManager().getUser();
    }

    /**
     * Modal alerts from UITools.alertUser put their text in the inflated alert layout's message
     * view, not the dialog's built-in message, which is why the text is read from R.id.message.
     */
    private static AlertDialog sessionExpiredAlert(Activity screen) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(screen.getString(R.string.session_expired_error), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        return alert;
    }

    /** Opens LoginActivity from home's drawer and submits email and password. */
    private Activity logIn(Activity home, String email, String password) throws Exception {
        // The drawer's login entry starts LoginActivity; settle returns that intent, which the
        // test then builds itself.
        home.findViewById(R.id.loginButton).performClick();
        Activity login = start(settle());
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        // Submits without settling, so the caller decides what the login should lead to.
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    @Test
    public void loginShowsTheUserInTheDrawer() throws Exception {
        Activity home = installDemoApp();
        Activity login = logIn(home, "ana@valreren.test", "ana-pass-1");
        // Null means the login started no further screen; success shows up as the login screen
        // finishing instead.
        assertNull(settle());

        assertTrue(login.isFinishing());
        assertTrue(user().getLogged());
        assertEquals("att-1", user().getAttendee().id);
        // The drawer header on the home screen is updated in place with the attendee's name and a
        // "company - role" line.
        assertEquals("Ana Ortega", text(home, R.id.user_info_title));
        assertEquals("Arena Robotics - Product lead", text(home, R.id.user_info_subtitle));
    }

    @Test
    public void emptyFieldOrWrongPasswordLogsNobodyIn() throws Exception {
        Activity login = logIn(installDemoApp(), "ana@valreren.test", "");
        assertNull(settle());
        // An empty password is caught on the form: the field shows the required error and, since
        // no request is sent, no toast appears.
        assertEquals(login.getString(R.string.scr_required), ((EditText) login.findViewById(R.id.password)).getError());
        assertNull(ShadowToast.getLatestToast());

        type(login, R.id.password, "ana-pass-2");
        login.findViewById(R.id.submit).performClick();
        assertNull(settle());
        // A refused login leaves the login screen open with a toast, and nobody is logged in.
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(user().getLogged());
    }

    @Test
    public void forcedPasswordChangeClearsTheFlagOnTheServer() throws Exception {
        Activity home = installDemoApp();
        logIn(home, "ben@valreren.test", "ben-pass-1");
        // Ben's account is seeded with the forced password change, so logging in leads to
        // ForceChangePassword rather than back to the drawer.
        assertEquals(ForceChangePassword.class.getName(), settle().getComponent().getClassName());
        // Until the password is changed, every new home screen asks for it again.
        start(new Intent(app, HomeActivity.class));
        Intent force = settle();
        assertEquals(ForceChangePassword.class.getName(), force.getComponent().getClassName());

        Activity change = start(force);
        type(change, R.id.password, "ben-pass-2");
        type(change, R.id.password_repeat, "ben-pass-2");
        change.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(change.isFinishing());
        assertFalse(ValrerenContext.getInstance().isForceChangePassword());
        // Checks the server side: requesting a password token with the new password succeeds, and
        // the token it returns no longer carries the flag.
        assertFalse(ValrerenContext.getInstance().getApiManager().getClient()
                .getPasswordToken("ben@valreren.test", "ben-pass-2").forceChangePassword);
        start(new Intent(app, HomeActivity.class));
        // With the flag cleared, a new home screen no longer redirects.
        assertNull(settle());
    }

    @Test
    public void registerLogsInAndMyAccountLogsOut() throws Exception {
        Activity home = installDemoApp();
        home.findViewById(R.id.registerButton).performClick();
        Activity register = start(settle());
        type(register, R.id.name, "Cara Diaz");
        type(register, R.id.email, "cara@valreren.test");
        type(register, R.id.password, "cara-pass-1");
        type(register, R.id.password_repeat, "cara-pass-1");
        register.findViewById(R.id.submit).performClick();
        settle();
        // Registration logs the new user in directly, closing the register screen and filling the
        // drawer header.
        assertTrue(register.isFinishing());
        assertTrue(user().getLogged());
        assertEquals("Cara Diaz", text(home, R.id.user_info_title));

        home.findViewById(R.id.userInfo).performClick();
        Activity account = start(settle());
        assertEquals("Cara Diaz", text(account, R.id.info_title));
        assertTrue(text(account, R.id.info_subtitle).endsWith("cara@valreren.test"));
        // The account screen's secondary button logs out and finishes that screen; the home drawer
        // goes back to the login/register entry after the looper runs.
        account.findViewById(R.id.secondary).performClick();
        assertTrue(account.isFinishing());
        assertFalse(user().getLogged());
        settle();
        assertEquals(home.getString(R.string.login_register), text(home, R.id.loginButton));
    }

    @Test
    public void expiredSessionLogsOutWipesAndStartsOver() throws Exception {
        Activity home = installDemoApp();
        logIn(home, "ana@valreren.test", "ana-pass-1");
        settle();
        ValrerenContext context = ValrerenContext.getInstance();
        // A thread in the local database, so the test can see that the expiry wipes user data.
        MessageThread thread = new MessageThread();
        thread.id = "t-1";
        context.getDatabaseManager().getMessageThreadRepository().create(thread);

        // The server forgets its tokens, so the user's next request (pull to refresh) is answered 401.
        server.stop();
        server = StandInServer.start(8089);
        ((HomeActivity) home).onRefresh();
        assertNull(settle());
        assertFalse(user().getLogged());
        // The 401 must both log out and empty the local repositories before the alert appears.
        assertTrue(context.getDatabaseManager().getMessageThreadRepository().findAll().isEmpty());
        AlertDialog alert = sessionExpiredAlert(home);
        // Confirming the alert restarts the app through SplashAppActivity with EXIT set to true;
        // following that chain ends on a logged-out home screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = settle();
        assertEquals(SplashAppActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("EXIT", false));
        Activity again = follow(restart);
        assertTrue(again instanceof HomeActivity);
        assertEquals(home.getString(R.string.login_register), text(again, R.id.loginButton));

        // A refused app token ends a session the same way.
        logIn(again, "ana@valreren.test", "ana-pass-1");
        settle();
        assertTrue(user().getLogged());
        // With a client secret the server refuses and no cached token, the next token request must
        // fail; fail() catches the case where it returns.
        context.getPrivateAppConfig().setCLIENT_SECRET("revoked");
        context.getApiManager().deleteToken();
        try {
            context.getApiManager().getClient().getAccessToken();
            fail();
        } catch (RetrieveAccessTokenException expected) {
            // Lets the app's reaction to the failed token request (logout and alert) run before
            // the checks.
            settle();
        }
        assertFalse(user().getLogged());
        sessionExpiredAlert(again);
    }
}
