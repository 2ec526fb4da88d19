package com.valreren.app.model;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A comment of the event's comment wall, as the server sends it. It may carry an image, a file or
 * a video, may quote the comment it answers (parent), and may contain a YouTube link in its body.
 */
public class Comment {

    private static final Pattern YOUTUBE_LINK =
            Pattern.compile("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([\\w-]{11})");

    public String id;
    public Date createdAt;
    public Attendee author;
    public String body;
    public Comment parent;
    public Photo image;
    public File file;
    public File video;

    public boolean hasImage() {
        return image != null && image.real != null && !image.real.isEmpty();
    }

    public Photo getImageObject() {
        return image;
    }

    public boolean hasYoutubeLink() {
        return getYoutubeLinkId() != null;
    }

    /**
     * Id of the first YouTube video linked in the body, or null.
     */
    public String getYoutubeLinkId() {
        if (body == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_LINK.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    public boolean hasFile() {
        return file != null && file.url != null;
    }

    public File getFile() {
        return file;
    }

    public boolean hasVideo() {
        return video != null && video.url != null;
    }

    public File getVideo() {
        return video;
    }

    public boolean hasThumbnail() {
        return video != null && video.url_thumbnail != null && !video.url_thumbnail.isEmpty();
    }

    /**
     * The body is shown only when it has text.
     */
    public boolean showMessage() {
        return body != null && !body.trim().isEmpty();
    }

    public boolean hasResponse() {
        return parent != null;
    }

    /**
     * A file or video attached to a comment.
     */
    public static class File {
        public String url;
        public String url_thumbnail;
        public String filename;
        public String extension;
        public String mime;
        public Long size_bytes;

        public String getUrl() {
            return url;
        }

        public String getUrl_thumbnail() {
            return url_thumbnail;
        }

        public String getFilename() {
            return filename;
        }

        public String getExtension() {
            return extension;
        }

        public String getMime() {
            return mime;
        }

        public Long getSize_bytes() {
            return size_bytes;
        }
    }
}
