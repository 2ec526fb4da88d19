/*
 * Shows a non-cancelable progress dialog while a picked video is re-encoded to a smaller MP4, then
 * hands the result to the hosting context. newInstance stores the source URI in the arguments.
 * onCreate starts the transcode once; the listener then updates the percentage, delivers a
 * FileProvider URI, or closes the dialog on cancel or failure. View fields exist only between
 * onCreateView and onDestroyView.
 */
package com.valreren.app.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import com.valreren.app.R;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.next.ui.ButtonView;
import com.valreren.app.next.ui.ProgressBar;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.util.concurrent.Future;

public class VideoEncodeDialog extends AppCompatDialogFragment {

  private ButtonView cancelButton;
  private TextView progressText;
  private ProgressBar progressBar;
  private Future<Void> transcodeFuture;
  private OnVideoEncodedListener listener;

  public interface OnVideoEncodedListener {
    void onVideoEncoded(Uri uri);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    try {
      // The host context must implement OnVideoEncodedListener, or attaching fails with a message
      // naming it.
      listener = (OnVideoEncodedListener) context;
    } catch (ClassCastException castException) {
      throw new ClassCastException(context.toString() + " must implement OnVideoEncodedListener");
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps this instance, and its running transcode, across configuration changes, so onCreate
    // does not start a second encode.
    setRetainInstance(true);

    Bundle arguments = getArguments();

    Uri videoUri = arguments.getParcelable(ARG_VIDEO_URI);

    final Context context = getContext();

    // Without a context or URI no transcode starts and transcodeFuture stays null, which the
    // cancel handler checks for.
    if (context == null || videoUri == null)
      return;

    int videoHeight = MediaUtils.getVideoHeight(getContext(), videoUri);

    int videoWidth = MediaUtils.getVideoWidth(getContext(), videoUri);

    // Both sides must be at least 720 for 1.5 Mbit/s, else 500 kbit/s; e.g. 1920x1080 gets
    // 1500000, while 1280x640 gets 500000.
    long bitrate = videoHeight >= 720 && videoWidth >= 720 ? 1500000L : 500000L;

    // A fixed name in the cache folder, so each encode overwrites the previous output.
    final File encodedFile = new File(context.getCacheDir(), "encoded_video.mp4");

    // Caps the output at 720 on the shorter side and 1280 on the longer, at 30 fps with a key
    // frame every 3 seconds.
    DefaultVideoStrategy videoStrategy = DefaultVideoStrategy
      .atMost(720, 1280)
      .bitRate(bitrate)
      .frameRate(30)
      .keyFrameInterval(3f)
      .build();

    transcodeFuture = Transcoder.into(encodedFile.getPath())
      .addDataSource(getContext(), videoUri)
      .setVideoTrackStrategy(videoStrategy)
      .setListener(new TranscoderListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onTranscodeProgress(double progress) {
          // Progress runs from 0 to 1, shown as a whole percentage, e.g. 0.456 becomes "46%";
          // nothing is shown while the view is away during a rotation.
          if (progressText != null)
            progressText.setText(Math.round(100 * progress) + "%");
        }

        @Override
        public void onTranscodeCompleted(int successCode) {
          // The authority is the package name plus ".provider", which must name a FileProvider
          // whose paths cover the cache folder.
          Uri encodedVideoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
            encodedFile);
          listener.onVideoEncoded(encodedVideoUri);
          dismiss();
        }

        @Override
        public void onTranscodeCanceled() {
          dismiss();
        }

        @Override
        public void onTranscodeFailed(@NonNull Throwable exception) {
          Toast.makeText(getContext(), "[[error procesando el video]]", Toast.LENGTH_SHORT).show();
          dismiss();
        }
      }).transcode();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    ((AppCompatDialog) dialog).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.next_video_encode_video_dialog_fragment, container, false);

    progressText = rootView.findViewById(R.id.progress_text);
    cancelButton = rootView.findViewById(R.id.cancel_button);
    cancelButton.configure(UiUtils.getSharedState());

    progressBar = rootView.findViewById(R.id.progress_bar);
    progressBar.configure(UiUtils.getSharedState());

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    progressText = null;
    cancelButton = null;
    progressBar = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Cancelling the future interrupts the transcode, and the canceled callback then closes the
    // dialog.
    cancelButton.setOnClickListener(v -> {
      if (transcodeFuture != null) {
        transcodeFuture.cancel(true);
      }
    });
  }

  private static final String ARG_VIDEO_URI = "com.valreren.app.next.video.EncodeVideoDialogFragment.ARG_VIDEO_URI";

  public static VideoEncodeDialog newInstance(final Uri videoUri) {
    Bundle arguments = new Bundle();
    arguments.putParcelable(ARG_VIDEO_URI, videoUri);

    VideoEncodeDialog fragment = new VideoEncodeDialog();
    fragment.setArguments(arguments);
    // Back presses and outside taps do not close the dialog; it is closed from the transcode
    // callbacks.
    fragment.setCancelable(false);

    return fragment;
  }
}
