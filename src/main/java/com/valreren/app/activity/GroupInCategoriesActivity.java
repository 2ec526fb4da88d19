/*
 * Rebuilds the category list on each onResume by filtering every stored category to the current
 * event. A tap starts the activity class that the section maps its type to, passing the section id
 * and type along with the tapped category's id.
 */
package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of a section grouped in categories: lists the current event's categories, and a tap opens
 * the section's own screen for that category (HomeActivity.EXTRA_CATEGORY_ID).
 */
public class GroupInCategoriesActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A current event is required here. equals is called on the event id, so a category
        // without appEventId never matches.
        String eventId = valrerenContext.getCurrentAppEvent().id;
        List<Category> categories = new ArrayList<>();
        for (Category category : valrerenContext.getDatabaseManager().getCategoryRepository().findAll()) {
            if (eventId.equals(category.appEventId))
                categories.add(category);
        }
        showList(categories, item -> new String[]{((Category) item).name, null}, (parent, view, position, id) -> {
            // getSection is read at tap time, and every category opens the same section's screen,
            // set apart only by EXTRA_CATEGORY_ID.
            Section section = getSection();
            startActivity(new Intent(this, section.getActivityByType())
                    .putExtra(HomeActivity.SECTION_ID, section.id)
                    .putExtra(HomeActivity.SECTION_TYPE, section.type)
                    .putExtra(HomeActivity.EXTRA_CATEGORY_ID, ((Category) parent.getItemAtPosition(position)).id));
        });
    }
}
