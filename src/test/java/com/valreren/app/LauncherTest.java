/*
 * Checks, without the StandInServer or AppTest setup, that Robolectric runs the app under
 * ValrerenApplication, that the package's launch intent names MainActivity, and that the activity
 * built from that intent shows a code field and a visible button.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentShowsTheCodeEntryScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Fails if the manifest's application class is not the one Robolectric created.
        assertTrue(context instanceof ValrerenApplication);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The field must be an EditText so a code can be typed into it, as AppTest.enterCode does.
        assertTrue(activity.findViewById(R.id.app_code) instanceof EditText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
    }
}
