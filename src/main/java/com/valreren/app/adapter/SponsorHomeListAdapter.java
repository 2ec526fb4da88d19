/*
 * Turns each sponsor into a single ImageView cell holding its logo, requested at 120 by 60 dp.
 * There is no executeCompare override, so the stable sort keeps the order in which the items were
 * set.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.manager.PhotoConfig;
import com.valreren.app.model.Sponsor;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

/**
 * Sponsor logos for the home screen strip, one cell per sponsor, in the repository's order.
 */
public class SponsorHomeListAdapter extends BaseListAdapter {

    private final PhotoConfig photoConfig;

    public SponsorHomeListAdapter(Context context) {
        super(context);
        this.photoConfig = new PhotoConfig(Tools.dpToPx(context, 120), Tools.dpToPx(context, 60), false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root is the ImageView itself, so a recycled cell is cast directly with
        // no child lookup.
        ImageView logo = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_sponsor_home, parent, false));
        Sponsor sponsor = (Sponsor) getItem(position);
        // The name gives screen readers text for a cell that is otherwise only an image.
        logo.setContentDescription(sponsor.name);
        new ImageDownloader().download(sponsor.getPhotoObject().list, logo, valrerenContext.getCurrentAppEvent(), photoConfig);
        return logo;
    }
}
