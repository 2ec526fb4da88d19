/*
 * ORMLite row of a speaker. photo holds the photo JSON as text through JsonTextAdapter and can be
 * read into URLs with Photo.populate. hasRatings and categoryId are plain stored values.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.JsonTextAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A speaker of the event. The photo is kept as its JSON.
 */
@DatabaseTable
public class Speaker {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    /**
     * Stored as JSON text rather than a nested object, so the row needs no separate photo table.
     */
    @DatabaseField
    @JsonAdapter(JsonTextAdapter.class)
    public String photo;
    @DatabaseField
    public Integer position;
    @DatabaseField(columnDefinition = "TEXT")
    public String categoryId;
    /**
     * Defaults to false when a row has no value.
     */
    @DatabaseField
    public boolean hasRatings;
}
