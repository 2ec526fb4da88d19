package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter over a plain list of rows, kept in the order given by executeCompare.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected List items = new ArrayList();
    protected Context context;
    protected ValrerenContext valrerenContext;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.valrerenContext = ValrerenContext.getInstance();
    }

    /**
     * Copies the rows, so later adds never touch the caller's list, then sorts them.
     */
    public void setItems(List items) {
        this.items = new ArrayList(items);
        sort();
    }

    public void sort() {
        Collections.sort(items, (o1, o2) -> executeCompare(o1, o2));
    }

    /**
     * Row order. Zero by default: the sort is stable, so rows keep the order they were given in.
     */
    protected int executeCompare(Object o1, Object o2) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
