package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item of a generic section (a named place or thing with a description).
 */
@DatabaseTable
public class GenericItem {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField(columnDefinition = "INTEGER DEFAULT 0")
    public int position;
    @DatabaseField
    public String address;
}
