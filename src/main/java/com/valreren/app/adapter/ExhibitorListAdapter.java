/*
 * Renders exhibitors as rows of a 48dp photo and a name, ordered through BaseListAdapter's sort by
 * executeCompare. Exhibitors are sorted by position, with those lacking one placed last, and then
 * by name ignoring case. The categoryId given at construction only decides whether rows show the
 * category colour bar; null means the list spans categories.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.manager.PhotoConfig;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

/**
 * Exhibitor rows (photo, name) ordered by position, then name. Without a category, each row shows
 * its category colour in a side bar; inside one category the bar is hidden.
 */
public class ExhibitorListAdapter extends BaseListAdapter {

    /**
     * Only tested for null; the id's value is never compared.
     */
    private final String categoryId;
    private final PhotoConfig photoConfig;

    public ExhibitorListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
        // Photos are requested at 48dp converted to pixels, for both width and height.
        int size = Tools.dpToPx(context, 48);
        this.photoConfig = new PhotoConfig(size, size, false);
    }

    @Override
    protected int executeCompare(Object o1, Object o2) {
        Exhibitor first = (Exhibitor) o1;
        Exhibitor second = (Exhibitor) o2;
        // A null position becomes Integer.MAX_VALUE, so unpositioned exhibitors follow all
        // positioned ones; positions 2, null, 1 sort as 1, 2, null.
        int p1 = first.position != null ? first.position : Integer.MAX_VALUE;
        int p2 = second.position != null ? second.position : Integer.MAX_VALUE;
        if (p1 != p2) {
            // Explicit -1 and 1 instead of p1 - p2 avoids int overflow against MAX_VALUE.
            return p1 < p2 ? -1 : 1;
        }
        // String.valueOf turns a null name into "null", so a missing name sorts as that text
        // rather than throwing.
        return String.valueOf(first.name).compareToIgnoreCase(String.valueOf(second.name));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_exhibitor, parent, false);
        }
        Exhibitor exhibitor = (Exhibitor) getItem(position);

        ((TextView) convertView.findViewById(R.id.name)).setText(exhibitor.name);
        // A download is started on every getView call, recycled rows included.
        new ImageDownloader().download(exhibitor.getPhotoObject().list, (ImageView) convertView.findViewById(R.id.photo),
                valrerenContext.getCurrentAppEvent(), photoConfig);

        View colorBar = convertView.findViewById(R.id.category_color);
        // Visibility is set in both branches because a recycled row keeps whatever a previous
        // exhibitor left.
        if (categoryId == null) {
            colorBar.setVisibility(View.VISIBLE);
            Tools.applyColorCategory(colorBar, exhibitor);
        } else {
            colorBar.setVisibility(View.GONE);
        }
        return convertView;
    }
}
