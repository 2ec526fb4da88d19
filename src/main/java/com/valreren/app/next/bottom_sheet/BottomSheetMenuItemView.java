/*
 * A single bottom-sheet menu row: every constructor inflates the item layout into this
 * LinearLayout and keeps the title TextView, which setTitle fills later. The row gets a ripple
 * background with a light grey ripple over a white base.
 */
package com.valreren.app.next.bottom_sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helpers.UiUtils;

public class BottomSheetMenuItemView extends LinearLayout {
    private TextView titleView;

    public BottomSheetMenuItemView(Context context) {
        super(context);
        initView(null);
    }

    private void initView(AttributeSet attrs) {
        // With attachToRoot set to true, inflate returns this view itself, so the background below
        // is set on the whole row.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.next_bottom_sheet_bottom_sheet_menu_item_view, this, true);
        titleView = root.findViewById(R.id.title);

        root.setBackground(UiUtils.createRippleDrawable(Color.parseColor("#cdcdcd"), new ColorDrawable(Color.WHITE), null));
    }

    /**
     * titleView is assigned in initView, which each constructor calls, so this works right after
     * construction.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public BottomSheetMenuItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public BottomSheetMenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public BottomSheetMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }
}
