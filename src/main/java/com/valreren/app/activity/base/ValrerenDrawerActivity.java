package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.valreren.app.R;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;

/**
 * Base of the screens with the navigation drawer. The screen's own layout
 * (getContentViewLayout) goes into the content frame of activity_drawer, whose start drawer is the
 * NavigationDrawerFragment. The ACTIVE_DRAWER extra (default true) switches the drawer and its
 * toggle off; the home button then goes back.
 */
public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static final String EXTRA_ACTIVE_DRAWER = "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER";

    protected NavigationDrawerFragment mNavigationDrawerFragment;

    protected abstract int getContentViewLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        getLayoutInflater().inflate(getContentViewLayout(), (ViewGroup) findViewById(R.id.content_frame));
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        if (!isActiveDrawer()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mNavigationDrawerFragment.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public boolean isActiveDrawer() {
        return getIntent().getBooleanExtra(EXTRA_ACTIVE_DRAWER, true);
    }

    /**
     * Drawer rows open their sections themselves (SectionManager.startActivitySection), so the
     * selected position needs nothing more here.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }
}
