/*
 * Supplies rows for the bottom-sheet list: createView builds a full-width BottomSheetMenuItemView,
 * and bindView shows the item's title on it. The item's id is not displayed.
 */
package com.valreren.app.next.bottom_sheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.helpers.OptionListAdapter;

/**
 * Bottom-sheet options, one BottomSheetMenuItemView row each.
 */
public class BottomSheetAdapter extends OptionListAdapter<BottomSheetItem> {

    @Override
    protected View createView(ViewGroup parent) {
        BottomSheetMenuItemView view = new BottomSheetMenuItemView(parent.getContext());
        // Full width with wrapped height, so each option stretches across the sheet.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The cast holds because createView only makes BottomSheetMenuItemView rows.
     */
    @Override
    protected void bindView(View view, BottomSheetItem item) {
        ((BottomSheetMenuItemView) view).setTitle(item.getTitle());
    }
}
