/*
 * Decides per gesture whether to take the touch for pull-to-refresh: ACTION_DOWN records the start
 * point and clears the sideways flag, and each ACTION_MOVE measures travel from that point,
 * passing the gesture to children once it is judged sideways.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout that leaves sideways drags (e.g. on a horizontal list) to its children.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Cleared on each new touch so one sideways drag does not block the next pull.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - startX);
                // Example with slop 16: moved 20 across and 5 down, so 20 > 16 and 20 > 5 make the
                // drag sideways, and the flag keeps it so for later moves of the gesture.
                if (horizontalDrag || (dx > touchSlop && dx > Math.abs(event.getY() - startY))) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
