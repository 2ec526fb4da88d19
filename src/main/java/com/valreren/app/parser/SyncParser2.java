package com.valreren.app.parser;

import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.Reader;

/**
 * Streams the sync reply of one event (shape in SyncParser) into its content, then closes the
 * reader.
 */
public class SyncParser2 {

    public SyncParser.Content content;

    public SyncParser2(Reader reader) {
        try (Reader in = reader) {
            content = BaseParser.gson().fromJson(in, SyncParser.class).content;
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
