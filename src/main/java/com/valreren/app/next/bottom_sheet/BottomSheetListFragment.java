/*
 * Dialog fragment whose entire content is a RecyclerView built in code. Subclasses supply the
 * adapter and an optional divider decoration, and both are requested each time the view is
 * created. onStart runs once the dialog window exists; it then moves that window to the bottom
 * edge and stretches it to full width with wrapped height.
 */
package com.valreren.app.next.bottom_sheet;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dialog pinned to the bottom of the screen, full width, showing the subclass's adapter as a
 * vertical list.
 */
public abstract class BottomSheetListFragment extends AppCompatDialogFragment {

    /**
     * May return null for a list without dividers.
     */
    protected abstract RecyclerView.ItemDecoration createItemDecoration();

    protected abstract RecyclerView.Adapter getAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // A null decoration is skipped, leaving a list without dividers.
        RecyclerView.ItemDecoration decoration = createItemDecoration();
        if (decoration != null) {
            list.addItemDecoration(decoration);
        }
        // getAdapter is called during onCreateView, so the subclass must have its adapter ready by
        // then.
        list.setAdapter(getAdapter());
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded rather than shown as a dialog, and then
        // the window is left alone.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Done in onStart because the dialog's window exists by then. MATCH_PARENT replaces
            // the width the dialog theme would give.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
