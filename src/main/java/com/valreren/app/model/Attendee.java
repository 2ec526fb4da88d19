/*
 * Stores one attendee row and exposes its id through IdInterface. photo and customData hold JSON
 * text via JsonTextAdapter. getPhotoObject parses photo anew on each call, so changes to the
 * returned Photo are never written back to the field.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.JsonTextAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attendee of the event, also the profile of the logged-in user. The photo is kept as its JSON
 * and read through getPhotoObject.
 */
@DatabaseTable
public class Attendee implements IdInterface {

    /**
     * Primary key in "_id", also returned by getId.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String email;
    @DatabaseField
    @JsonAdapter(JsonTextAdapter.class)
    public String photo;
    @DatabaseField
    public String towerplane_attendee_manage_meetings_url;
    @DatabaseField(columnDefinition = "TEXT")
    public String company;
    @DatabaseField(columnDefinition = "TEXT")
    @JsonAdapter(JsonTextAdapter.class)
    public String customData;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean hasLogged;
    @DatabaseField
    public String match_offer;
    @DatabaseField
    public String match_search;
    /**
     * The three messaging permissions start true both in Java and as column defaults.
     */
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean canContinueThreadInMessages = true;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean canInitPrivateMessages = true;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean canOtherUsersInitPrivateMessages = true;

    @Override
    public String getId() {
        return id;
    }

    /**
     * With a null photo, Photo.populate leaves every URL null, so callers get an empty Photo
     * rather than null.
     */
    public Photo getPhotoObject() {
        Photo photoObject = new Photo();
        photoObject.populate(photo);
        return photoObject;
    }

    public String getTowerplane_attendee_manage_meetings_url() {
        return towerplane_attendee_manage_meetings_url;
    }
}
