package com.valreren.app.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.valreren.app.R;
import com.valreren.app.manager.PhotoConfig;
import com.valreren.app.model.AppEvent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Loads a remote image into an ImageView in the background (Glide), cropped to the config's size
 * and optionally made round; the placeholder shows while loading and for a null or failed URL.
 */
public class ImageDownloader {

    public void download(String url, ImageView view, AppEvent event, PhotoConfig config) {
        // The event is part of the cache key, so each event keeps its own copies.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_image)
                .error(R.drawable.ic_no_image)
                .signature(new ObjectKey(event != null ? event.id : ""));
        if (config.width > 0 && config.height > 0) {
            options = options.override(config.width, config.height);
            options = config.rounded ? options.transform(new CenterCrop(), new Rounded()) : options.centerCrop();
        } else if (config.rounded) {
            options = options.transform(new Rounded());
        }
        Glide.with(view).load(url).apply(options).into(view);
    }

    /**
     * Clips the image to an oval with Tools.getRoundedBitmap.
     */
    private static class Rounded extends BitmapTransformation {

        private static final byte[] KEY = "com.valreren.app.utils.ImageDownloader.Rounded".getBytes(StandardCharsets.UTF_8);

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // getRoundedBitmap recycles its input, so it gets a copy and Glide keeps its own bitmap.
            return Tools.getRoundedBitmap(toTransform.copy(Bitmap.Config.ARGB_8888, true), null);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(KEY);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Rounded;
        }

        @Override
        public int hashCode() {
            return Rounded.class.getName().hashCode();
        }
    }
}
