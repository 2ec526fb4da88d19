package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has: hands on to
 * SimpleExoPlayer.Builder, which builds the same default player.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
