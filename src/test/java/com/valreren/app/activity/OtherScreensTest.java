/*
 * Covers the multi-event flow: typing an event code, choosing among all events, listing the user's
 * events, and opening a section that is grouped in categories. Each step chains the AppTest
 * helpers. A tap queues a screen, settle returns the intent of that screen, and start or follow
 * opens it, so each later lookup reads the screen just opened. The current event is read from the
 * ValrerenContext singleton, which both event pickers change.
 */
package com.valreren.app.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;

import org.junit.Test;

public class OtherScreensTest extends AppTest {

    @Test
    public void eventScreensFetchDownloadAndOpenTheMultiEventAppsEvents() throws Exception {
        // Once settled, the action button on the code-entry screen leads to the form where an
        // event code is typed.
        start(enterCode("FAIRS2026")).findViewById(R.id.action).performClick();
        Activity enterCode = follow(settle());
        EditText code = enterCode.findViewById(R.id.code);
        code.setText("winter");
        // An unknown code keeps the form open and puts an error on the field instead of changing
        // screens.
        enterCode.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.scr_unknown_event_code), code.getError().toString());
        code.setText("spring");
        enterCode.findViewById(R.id.submit).performClick();
        // A known code makes its event current and goes to the home screen.
        assertEquals(HomeActivity.class.getName(), settle().getComponent().getClassName());
        assertEquals("Spring Fair 2026", ValrerenContext.getInstance().getCurrentAppEvent().name);

        ListView all = start(new Intent(app, AllEventsActivity.class)).findViewById(R.id.list);
        settle();
        assertEquals(2, all.getCount());
        // Taps row 1 when row 0 is already downloaded and row 0 otherwise, so the event fetched
        // and opened is one not yet on the device.
        all.performItemClick(null, ((AppEvent) all.getItemAtPosition(0)).downloaded ? 1 : 0, 0);
        assertEquals(HomeActivity.class.getName(), settle().getComponent().getClassName());
        assertEquals("Autumn Fair 2026", ValrerenContext.getInstance().getCurrentAppEvent().name);
        // Both events have now been opened, so My events lists both of them.
        assertEquals(2, ((ListView) start(new Intent(app, MyEventsActivity.class)).findViewById(R.id.list)).getCount());
    }

    @Test
    public void sectionGroupedInCategoriesOpensItForTheCategoryChosen() throws Exception {
        Activity home = installDemoApp();
        Section exhibitors = ValrerenContext.getInstance().getDatabaseManager().getSectionRepository().findOneById("s-exh");
        // The flag is set only on the loaded object, and that same object is handed to the section
        // manager.
        exhibitors.groupInCategories = true;
        ValrerenContext.getInstance().getSectionManager().startActivitySection(home, exhibitors);
        ListView categories = start(settle()).findViewById(R.id.list);
        // Position 1 is the second category row, and its id is carried to the home screen as
        // EXTRA_CATEGORY_ID.
        categories.performItemClick(null, 1, 0);
        assertEquals("cat-print", settle().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID));
    }
}
