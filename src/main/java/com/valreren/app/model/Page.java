/*
 * ORMLite row of an information page with no behaviour of its own; content holds the page's HTML
 * as a single string column.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An information page of the event (HTML content).
 */
@DatabaseTable
public class Page {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String content;
    @DatabaseField
    public Integer position;
    @DatabaseField(columnDefinition = "TEXT")
    public String categoryId;
}
