package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of the current app, reply of POST /api/event/:
 * {"content":{"data":[{AppEvent}, …]}}, each event with AppEvent's public fields as keys
 * ("id", "event_id", "app_id", "name", "appLogo", "downloaded":false, …), dates epoch ms.
 */
public class EventsParser extends BaseParser {

    private final String json;
    public List<AppEvent> events = new ArrayList<>();

    public EventsParser(String json) {
        this.json = json;
    }

    public void parser() {
        List<AppEvent> data = contentData(json, new TypeToken<List<AppEvent>>() {}.getType());
        if (data != null)
            events = data;
    }
}
