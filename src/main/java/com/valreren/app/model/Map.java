package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A map (floor plan) of the event, shown as an image.
 */
@DatabaseTable
public class Map {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String image;
    @DatabaseField
    public Integer position;
    @DatabaseField(columnDefinition = "TEXT")
    public String categoryId;
}
