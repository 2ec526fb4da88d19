/*
 * ORMLite table of an event's videos, keyed by a string id that the caller supplies (id = true,
 * not generated). position is a nullable Integer, so a row may have no order value.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video of the event (url plays it, thumbnail previews it).
 */
@DatabaseTable
public class Video {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String url;
    @DatabaseField
    public String thumbnail;
    @DatabaseField
    public Integer position;
    /**
     * Typed TEXT rather than ORMLite's default string column.
     */
    @DatabaseField(columnDefinition = "TEXT")
    public String categoryId;
}
