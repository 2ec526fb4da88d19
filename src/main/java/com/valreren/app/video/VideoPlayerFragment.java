/*
 * Shows one video full-screen in a non-cancelable dialog, played by an ExoPlayer that reads
 * through a CacheDataSourceFactory. The player and cache are built lazily in onResume and kept
 * across configuration changes because the instance is retained. They are freed by the close
 * button or by onDestroy, whichever comes first, and setting player to null marks that release as
 * done. Pausing is deferred by half a second. The close button, the Back key and a tap that
 * toggles the controls are wired in onResume, so they are attached again on each resume.
 */
package com.valreren.app.video;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.valreren.app.R;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPlayerFragment extends AppCompatDialogFragment {

    private static final String ARG_VIDEO_URI = "com.valreren.app.next.video.VideoPlayerFragment.ARG_VIDEO_URI";

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private Uri videoUri;
    private View closeButton;

    /**
     * Starts true to match the showController call made in onResume.
     */
    private boolean controlsVisible = true;

    private CacheDataSourceFactory cache;

    private Handler handler = new Handler();
    /**
     * Posted from onPause and cancelled in onResume, so it runs only if no resume follows within
     * the delay.
     */
    private Runnable pausePlayerTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it the player and cache fields, across configuration
        // changes, so onResume reuses the existing player instead of rebuilding it.
        setRetainInstance(true);

        // Relies on the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        videoUri = getArguments().getParcelable(ARG_VIDEO_URI);

        setStyle(STYLE_NORMAL, R.style.VideoPlayerFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        ((AppCompatDialog) d).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.next_video_video_player_dialog_fragment, container, false);

        playerView = v.findViewById(R.id.video);
        closeButton = v.findViewById(R.id.close);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        closeButton = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Example: a pause at time t followed by a resume at t+300 ms removes the task before it
        // runs, so playback never stops.
        handler.postDelayed(pausePlayerTask, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.removeCallbacks(pausePlayerTask);

        // A player is built only on the first resume or after one was released; later resumes
        // reuse it along with its single listener.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext());

            cache = new CacheDataSourceFactory(getContext(), 100 * 1024 * 1024, 10 * 1024 * 1024);
            final ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(cache).createMediaSource(videoUri);

            player.prepare(mediaSource);
            // One listener per player, added when it is built.
            player.addListener(new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // At the end, playback seeks to zero and is held, so the next play starts from
                    // the beginning instead of looping.
                    if (Player.STATE_ENDED == playbackState) {
                        player.seekTo(0);
                        player.setPlayWhenReady(false);
                    }
                }
            });
        }

        // Set on every resume because the view may be new after a configuration change while the
        // player is retained.
        playerView.setPlayer(player);

        player.setPlayWhenReady(true);
        player.getPlaybackState();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();

                // Release first, then null the field, so the null check in onDestroy skips a
                // second release of the player and cache.
                player.release();
                player = null;
                cache.releaseCache();

                dismiss();
            }
        });

        playerView.showController();

        // Only ACTION_DOWN is consumed; each press flips the controller and the close button
        // together, keeping both in step with controlsVisible.
        playerView.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (controlsVisible) {
                                closeButton.setVisibility(View.GONE);
                                playerView.hideController();
                                controlsVisible = false;
                            } else {
                                closeButton.setVisibility(View.VISIBLE);
                                playerView.showController();
                                controlsVisible = true;
                            }

                            return true;
                        }

                        return false;
                    }
                });

        final View v = getView();

        // The root view must hold focus to receive the key events handled below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press close once, and callOnClick reuses the
                // close button's release-and-dismiss path.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeButton.callOnClick();

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        final Window w = dialog.getWindow();

        // The dialog window exists by onStart; it is stretched to fill the screen and the dimming
        // behind it is removed.
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases what the close button has not: the fragment may also end with its activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null player means the close button already released it together with the cache.
        if (player != null) {
            player.release();
            player = null;
            cache.releaseCache();
        }
    }

    public static VideoPlayerFragment newInstance(Uri videoUri) {
        final VideoPlayerFragment fragment = new VideoPlayerFragment();

        final Bundle args = new Bundle();

        args.putParcelable(ARG_VIDEO_URI, videoUri);

        fragment.setArguments(args);
        // Back does not dismiss the dialog on its own; the key listener set in onResume closes it
        // through the close button instead.
        fragment.setCancelable(false);

        return fragment;
    }
}
