/*
 * A compound row for a comment that carries a file. It shows the file's name, formatted size and
 * extension, and swaps between a spinner and a download icon according to a download's state.
 * Every constructor inflates the same child views, so bindComment and bindDownloadState work
 * whichever constructor built the view.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.Comment;
import com.valreren.app.next.documents.DocumentFile;

public class DocumentCommentView extends LinearLayout {

    private TextView fileNameView;
    private ProgressBar progressBar;
    private TextView sizeView;
    private TextView extensionView;
    private View downloadView;

    public DocumentCommentView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Passing this with attachToRoot true makes the layout's views children of this
        // LinearLayout, and the returned view is this view itself.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_document_view, this, true);
        fileNameView = v.findViewById(R.id.file_name);
        progressBar = v.findViewById(R.id.progress_bar);
        // Multiplies the spinner's indeterminate drawable by the opaque grey 0xFF4A4A4A.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF4A4A4A, PorterDuff.Mode.MULTIPLY);
        sizeView = v.findViewById(R.id.size);
        extensionView = v.findViewById(R.id.ext);
        downloadView = v.findViewById(R.id.download);
    }

    public DocumentCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DocumentCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public DocumentCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void bindComment(Comment comment) {
        fileNameView.setText(comment.getFile().getFilename());
        // The size is optional: a null byte count clears the text, and otherwise the count is
        // formatted by UiUtils.formatBytes.
        if (comment.getFile().getSize_bytes() != null)
            sizeView.setText(UiUtils.formatBytes(comment.getFile().getSize_bytes().longValue()));
        else
            sizeView.setText(null);
        extensionView.setText(comment.getFile().getExtension());
    }

    public void bindDownloadState(DocumentFile documentFile) {
        // A null file or a finished download shows the download icon. Only a known file that is
        // still downloading shows the spinner, and the two are never visible together.
        if (documentFile == null || documentFile.isDownloaded()) {
            progressBar.setVisibility(GONE);
            downloadView.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            downloadView.setVisibility(GONE);
        }
    }
}
