/*
 * ORMLite row of a sponsor. photo holds the logo JSON as text, and getPhotoObject turns it into a
 * Photo on demand. showInHome and position are stored exactly as the server sends them.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.JsonTextAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sponsor of the event; showInHome puts its logo (photo JSON) in the home screen strip.
 */
@DatabaseTable
public class Sponsor {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    @JsonAdapter(JsonTextAdapter.class)
    public String photo;
    @DatabaseField
    public String url;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public boolean showInHome;

    /**
     * A new Photo is built on every call; a null photo gives one with all URLs null, never a null
     * result.
     */
    public Photo getPhotoObject() {
        Photo photoObject = new Photo();
        photoObject.populate(photo);
        return photoObject;
    }
}
