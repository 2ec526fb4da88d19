/*
 * A compound row for a comment that carries a video. On creation it gives the thumbnail a black
 * background with 5 dp rounded corners, which stays visible wherever no image has been loaded. On
 * bind it may show the video's formatted size and loads the thumbnail image with Glide.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.Comment;

public class VideoCommentView extends LinearLayout {

    private ImageView thumbnailView;
    private TextView sizeView;

    public VideoCommentView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_video_comment_view, this, true);
        thumbnailView = v.findViewById(R.id.thumbnail);
        sizeView = v.findViewById(R.id.size);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.BLACK);
        bg.setCornerRadius(UiUtils.dpToPx(getContext(), 5));
        thumbnailView.setBackground(bg);
    }

    public VideoCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public VideoCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Does nothing when the comment has no video. The size text is written only when showSize is
     * true and a byte count exists, and is otherwise left as it was. The thumbnail is loaded,
     * centre-cropped, only when the comment reports both a video and a thumbnail URL.
     */
    public void bindComment(Comment comment, boolean showSize) {
        Comment.File video = comment.getVideo();
        if (video != null) {
            if (showSize && video.getSize_bytes() != null)
                sizeView.setText(UiUtils.formatBytes(video.getSize_bytes().longValue()));

            if (comment.hasVideo() && comment.hasThumbnail()) {
                Glide.with(getContext())
                        .load(comment.getVideo().getUrl_thumbnail())
                        .centerCrop()
                        .into(thumbnailView);
            }
        }
    }
}
