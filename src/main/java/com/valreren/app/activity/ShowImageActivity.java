/*
 * Shows one image, loaded by Glide as a bitmap from the "url" extra, with an optional caption and
 * relative time below it. The caption is hidden when the text extra is missing or empty, and the
 * time row when no timestamp extra was passed. The share menu item reads the bitmap straight from
 * the ImageView, so it works only once Glide has placed a BitmapDrawable there. The caption text
 * goes along with the shared image.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.BitmapTools;

import java.util.Date;

/**
 * Full-screen image of the "url" extra with the TITLE extra as title. Images from the comment
 * wall also carry the comment text (EXTRA_TEXT) and its time (EXTRA_TIMESTAMP), shown below the
 * image. The share action sends the image with that text.
 */
public class ShowImageActivity extends ValrerenActionBarActivity {

    /**
     * Extra keys are prefixed with the class name. Callers pass the title and text as strings and
     * the timestamp as a long in milliseconds.
     */
    public static final String EXTRA_TITLE = "com.valreren.app.activity.ShowImageActivity.TITLE";
    public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";
    public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";

    private static final int MENU_SHARE = 1;

    private ImageView image;
    /**
     * Kept from onCreate so the share action sends the same text the caption shows.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        image = findViewById(R.id.image);
        // asBitmap loads a Bitmap rather than another drawable type, so the view ends up holding a
        // BitmapDrawable that the share action can read.
        Glide.with(this).asBitmap().load(intent.getStringExtra("url")).into(image);
        text = intent.getStringExtra(EXTRA_TEXT);
        TextView caption = findViewById(R.id.caption);
        caption.setText(text);
        caption.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        TextView time = findViewById(R.id.time);
        // hasExtra is checked first; otherwise getLongExtra's default of 0 would show a time for
        // the epoch.
        if (intent.hasExtra(EXTRA_TIMESTAMP))
            time.setText(valrerenContext.getPrettyTime().format(new Date(intent.getLongExtra(EXTRA_TIMESTAMP, 0))));
        else
            time.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_IF_ROOM puts share in the action bar when there is space, otherwise in
        // the overflow menu.
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.scr_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Drawable drawable = image.getDrawable();
        // Sharing waits until the image is loaded.
        if (item.getItemId() == MENU_SHARE && drawable instanceof BitmapDrawable) {
            // The chooser uses the screen title as its heading. The intent is built from the
            // bitmap, the name "image" and the caption text, which may be null.
            startActivity(Intent.createChooser(BitmapTools.generateShareIntent(this,
                    ((BitmapDrawable) drawable).getBitmap(), "image", text), getTitle()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
