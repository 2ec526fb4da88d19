package com.valreren.app.model.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for String fields that keep a JSON value as text in one column (photo, custom
 * data). Any JSON value is read into its JSON text (a JSON string is taken as it is) and written
 * back as that JSON value.
 */
public class JsonTextAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        try {
            new Gson().toJson(new JsonParser().parse(value), out);
        } catch (JsonSyntaxException e) {
            out.value(value);
        }
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonElement element = new JsonParser().parse(in);
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }
}
