/*
 * Checks the navigation drawer of the installed demo app. It covers which sections appear and in
 * what order, group headers, the selected row and its icon tint, badges, the login button, opening
 * a section from the drawer, and going back to the event store. rows renders the drawer as
 * strings: a section row by its menu text, and any other child, taken as a group header, as "# "
 * plus its text. row maps a name back to its view through the same index.
 */
package com.valreren.app.fragment.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenContext;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** J4: the navigation drawer of the installed demo app, against the stand-in server. */
public class NavigationDrawerFragmentTest extends AppTest {

    /** The drawer's rows: section names, and "# title" for a group header. */
    private static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = screen.findViewById(R.id.sections_list_drawer);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.drawer_menu_item_text);
            // A child without drawer_menu_item_text must itself be a TextView header, or the cast
            // throws.
            rows.add(name != null ? name.getText().toString() : "# " + ((TextView) list.getChildAt(i)).getText());
        }
        return rows;
    }

    private static View row(Activity screen, String name) {
        // For a name not in the drawer, indexOf gives -1 and getChildAt(-1) returns null.
        return ((ViewGroup) screen.findViewById(R.id.sections_list_drawer)).getChildAt(rows(screen).indexOf(name));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerGroupsTheSectionsOpensOneAndGoesBackToTheStore() throws Exception {
        Activity home = installDemoApp();

        assertEquals("Valreren Expo 2026", text(home.findViewById(R.id.navigation_drawer), R.id.eventTitle));
        // The group header and its section come after the event's own sections.
        assertEquals("[Home, Exhibitors, News, Comment wall, My meetings, Messages, # Valreren Demo 2026, All news]", rows(home).toString());
        // The selected row is looked up by id 100000, which the test expects it to carry on each
        // screen.
        View selected = home.findViewById(100000);
        assertEquals("Home", text(selected, R.id.drawer_menu_item_text));
        // The selected row's icon is tinted with a colour filter.
        assertNotNull(((ImageView) selected.findViewById(R.id.icon)).getDrawable().getColorFilter());
        assertEquals("3", text(row(home, "News"), R.id.badge));
        assertEquals(home.getString(R.string.login_register), text(home.findViewById(R.id.userInfo), R.id.loginButton));

        // The logo opens the drawer. slideDrawer is run after each open or close and before the
        // drawer's state is checked.
        home.findViewById(R.id.logo).performClick();
        slideDrawer(home);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        row(home, "All news").performClick();
        slideDrawer(home);
        // Choosing a row closes the drawer before the next screen opens.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Activity news = start(settle());
        assertTrue(news instanceof GlobalNotificationListActivity);
        // There the current section is selected and scrolled into view.
        settle();
        selected = news.findViewById(100000);
        assertEquals("All news", text(selected, R.id.drawer_menu_item_text));
        View list = news.findViewById(R.id.listContainer);
        // The current row has been scrolled to: the list has moved, and the row's top falls within
        // its visible height.
        assertTrue(list.getScrollY() > 0 && selected.getTop() - list.getScrollY() < list.getHeight());

        // Going back to the store opens MainActivity and clears the installed flag in the app
        // preferences.
        news.findViewById(R.id.back_eventstore).performClick();
        Intent store = settle();
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
        assertFalse(ValrerenContext.getInstance().getAppPref().config.installed);
    }

    @Test
    public void drawerSortsByPositionAndLeavesOutOtherGroupsAndScreenlessSections() throws Exception {
        JsonArray sections = demoAppData().getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("sections");
        // Three sections are added to the served data before install. Stands is at position 3 in
        // the event's own group, Tools is in the group 'tools', and Surveys is of type surveys.
        sections.add(new JsonParser().parse("{id:'s-st',name:'Stands',type:'exhibitor',icon:'icon_type_exhibitor',position:3}"));
        sections.add(new JsonParser().parse("{id:'s-tl',name:'Tools',type:'exhibitor',icon:'icon_type_exhibitor',position:2,sectionGroup:'tools'}"));
        sections.add(new JsonParser().parse("{id:'s-sv',name:'Surveys',type:'surveys',icon:'icon_type_home',position:1}"));
        Activity home = installDemoApp();

        // Stands is placed by its position among the event's sections. Tools, from another group,
        // and Surveys are both left out.
        assertEquals("[Home, Exhibitors, News, Comment wall, Stands, My meetings, Messages, # Valreren Demo 2026, All news]", rows(home).toString());

        // Paused and resumed without a stop, as under a dialog-style screen, the drawer stays.
        home = Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().get();
        assertEquals("[Home, Exhibitors, News, Comment wall, Stands, My meetings, Messages, # Valreren Demo 2026, All news]", rows(home).toString());
    }
}
