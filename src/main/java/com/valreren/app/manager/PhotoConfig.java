package com.valreren.app.manager;

/**
 * How a downloaded image is shown: resized/cropped to width x height px (0 = as is) and
 * optionally rounded.
 */
public class PhotoConfig {

    public int width;
    public int height;
    public boolean rounded;

    public PhotoConfig(int width, int height, boolean rounded) {
        this.width = width;
        this.height = height;
        this.rounded = rounded;
    }
}
