package com.valreren.app.parser;

import com.valreren.app.model.Comment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an event's wall, reply of POST /api/comment/&lt;appEvent.id&gt;/list:
 * {"content":{"data":[comment, …]}}, each comment shaped as in CommentCreateParser.
 */
public class CommentListParser extends BaseParser {

    private final String json;
    public List<Comment> comments = new ArrayList<>();

    public CommentListParser(String json) {
        this.json = json;
    }

    public void parser() {
        List<Comment> data = contentData(json, new TypeToken<List<Comment>>() {}.getType());
        if (data != null)
            comments = data;
    }
}
