/*
 * Holds one exhibitor as public fields whose snake_case names follow the response keys, with
 * nested types for photo sizes, the map document, social links, tags and category. Photo, Map,
 * SocialNets and Tags can each turn themselves back into JSON with a new Gson instance. eventId is
 * private, starts as null, and is read and written only through its accessors.
 */
package com.valreren.app.next.exhibitor.response;

import com.valreren.app.next.response.ResponseInterface;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ExhibitorResponseItem implements ResponseInterface {
    public String id;
    public String name;
    public String description;
    public String url;
    public String email;
    public Photo photo;
    public Map map_document;
    public SocialNets social_nets;
    public Tags tags;
    public Category category;
    /**
     * This is a boxed Integer, so an absent position stays null instead of becoming 0.
     */
    public Integer position;

    private String eventId = null;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public static class Photo {
        public String real;
        public String list;
        public String list_uncropped;
        public String detail_carousel;
        public String detail_big;
        public String detail_medium;
        public String detail_medium_rect;
        public String detail_small;

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * Inside this file the name Map refers to this nested class, not java.util.Map.
     */
    public static class Map {
        public String id;
        public String name;
        public String description;

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * Extends ArrayList so a JSON array maps straight onto it, and toJson writes out the list
     * elements.
     */
    public static class SocialNets extends ArrayList<SocialNet> {

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    public static class SocialNet {
        public String icon;
        public String url;
    }

    public static class Tags extends ArrayList<Tag> {
        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    public static class Category {
        public String id;
    }

    public static class Tag {
        public String id;
        public String name;
    }
}
