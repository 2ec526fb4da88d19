/*
 * Stores one document row and implements Openable for the file opener. filename joins the name
 * with the suffix, so "Guide" with extension "pdf" gives "Guide.pdf".
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloadable document of the event (documentation section).
 */
@DatabaseTable
public class Document implements Openable {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String url;
    @DatabaseField
    public String extension;
    @DatabaseField
    public Integer position;
    @DatabaseField(columnDefinition = "TEXT")
    public String categoryId;

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String getSuffix() {
        // A null extension gives no suffix, so filename is just the name.
        return extension == null ? "" : "." + extension;
    }

    @Override
    public String filename() {
        return name + getSuffix();
    }
}
