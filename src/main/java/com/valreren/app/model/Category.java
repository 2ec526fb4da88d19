package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A content category; its colour is the fallback colour of the content in it.
 */
@DatabaseTable
public class Category {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String color;
}
