/*
 * Reads facts about a media item given by a URI. Two methods scan its tracks with a MediaExtractor
 * for audio or video MIME types, and three read duration, width or height from a
 * MediaMetadataRetriever. Each method builds its own reader and releases it in a finally block, so
 * no state is shared and calls can come in any order. The extractor methods swallow IOException
 * and fall back to an empty list or null, while the retriever methods let parse errors propagate.
 */
package com.valreren.app.video;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaUtils {

    /**
     * Keeps every track whose MIME type starts with "audio/", in track order and with duplicates
     * kept, so a file with two AAC tracks yields two entries. A source that cannot be opened gives
     * an empty list, never null.
     */
    public static ArrayList<String> getAudioTrackMimeTypes(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        ArrayList<String> mimeTypes = new ArrayList<>();

        try {
            extractor.setDataSource(context, uri, new HashMap<String, String>());

            int trackCount = extractor.getTrackCount();

            for (int i = 0; i < trackCount; ++i) {
                String mimeType = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);

                if (mimeType != null && mimeType.startsWith("audio/")) {
                    mimeTypes.add(mimeType);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }

        return mimeTypes;
    }

    /**
     * Truncates rather than rounds, so 90999 ms gives 90. A missing duration key passes null to
     * Long.parseLong, which throws NumberFormatException. IOException is declared because release
     * is called directly here.
     */
    public static int getDurationSeconds(Context context, Uri videoUri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(context, videoUri);

            final long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            return (int) (millis / 1000);
        } finally {
            retriever.release();
        }
    }

    /**
     * As in getVideoWidth, an absent key makes Integer.parseInt throw NumberFormatException
     * instead of returning a default.
     */
    public static int getVideoHeight(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(context, videoUri);

            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            release(retriever);
        }
    }

    /**
     * Returns on the first video track; the finally block still releases the extractor on that
     * early return. Null means no video track or an unreadable source.
     */
    public static String getVideoMimeType(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();

        try {
            extractor.setDataSource(context, uri, new HashMap<String, String>());

            int trackCount = extractor.getTrackCount();

            for (int i = 0; i < trackCount; ++i) {
                String mimeType = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);

                if (mimeType != null && mimeType.startsWith("video/")) {
                    return mimeType;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }

        return null;
    }

    public static int getVideoWidth(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(context, videoUri);

            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } finally {
            release(retriever);
        }
    }

    /**
     * Releases the retriever for the callers that declare no IOException.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
