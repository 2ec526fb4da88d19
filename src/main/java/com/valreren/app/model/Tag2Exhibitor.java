/*
 * Row that links one exhibitor to one tag inside one event, stored by ORMLite under a generated
 * _id. The setters fill the three key columns, and setItemId writes exhibitor_id.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between an exhibitor and a Tag2 within an event; each triple is unique.
 */
@DatabaseTable
public class Tag2Exhibitor {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    /**
     * All three columns share one uniqueIndexName, so ORMLite builds a single composite unique
     * index and inserting the same event, exhibitor and tag twice fails.
     */
    @DatabaseField(uniqueIndexName = "unique_tag2_exhibitor_ids")
    public String appEventId;
    @DatabaseField(uniqueIndexName = "unique_tag2_exhibitor_ids")
    public String exhibitor_id;
    @DatabaseField(uniqueIndexName = "unique_tag2_exhibitor_ids")
    public String tag_id;

    public void setTagId(String tagId) {
        this.tag_id = tagId;
    }

    public void setItemId(String itemId) {
        this.exhibitor_id = itemId;
    }

    public void setAppEventId(String appEventId) {
        this.appEventId = appEventId;
    }
}
