package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.ExhibitorListFragment;

/**
 * Screen of an exhibitor section: hosts ExhibitorListFragment, limited to the category of the
 * HomeActivity.EXTRA_CATEGORY_ID extra when GroupInCategoriesActivity passes one.
 */
public class ExhibitorListActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID",
                getIntent().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID));
        showFragment(new ExhibitorListFragment(), args);
    }
}
