/*
 * Fetches the wall of one event with the user token and returns the parsed list as is, without
 * saving it.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;

/**
 * Task 10: the comments of an event's wall (POST /api/comment/&lt;appEvent.id&gt;/list, reply as
 * in CommentListParser). The data is the List of Comment.
 */
public class LoadCommentsTask extends ApiTask {

    private final AppEvent appEvent;

    public LoadCommentsTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Integer getAction() {
        return 10;
    }

    @Override
    protected Object doAction() {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        // The raw reply of postResource goes straight into the parser; the path and the event_id
        // parameter both carry appEvent.id.
        CommentListParser parser = new CommentListParser(token.postResource(client, token,
                String.format("/api/comment/%s/list", appEvent.id), valrerenContext.getBasicData(appEvent)));
        // parser() runs before comments is read, and comments is the list handed back as the
        // task's data.
        parser.parser();
        return parser.comments;
    }
}
