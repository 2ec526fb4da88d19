package com.valreren.app.parser;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;

/**
 * The comment just posted to an event's wall, reply of POST /api/comment/&lt;appEvent.id&gt;/create:
 * <pre>
 * {"content":{"data":{"id":"c9","createdAt":1700000000000,"body":"Hello",
 *   "author":{Attendee},
 *   "image":{"real":"http://…","list":"http://…"},
 *   "file":{"url","filename","extension","mime","size_bytes"},
 *   "video":{"url","url_thumbnail","filename","extension","mime","size_bytes"},
 *   "parent":{the quoted comment, same shape}}}}
 * </pre>
 * id, createdAt and author (the poster: Attendee's public fields as keys) are always sent; image,
 * file, video and parent only when present.
 */
public class CommentCreateParser extends BaseParser {

    private final String json;
    private Comment comment;

    /**
     * event: the event whose wall got the comment (the reply carries no event).
     */
    public CommentCreateParser(String json, AppEvent event) {
        this.json = json;
    }

    /**
     * Throws ApiException when the reply holds no comment.
     */
    public void parser() throws ApiException {
        comment = contentData(json, Comment.class);
        if (comment == null || comment.id == null)
            throw new ApiException();
    }

    public Comment getComment() {
        return comment;
    }
}
