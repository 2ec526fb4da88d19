package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between a page and a Tag2 within an event; each triple is unique.
 */
@DatabaseTable
public class Tag2Page {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    @DatabaseField(uniqueIndexName = "unique_tag2_page_ids")
    public String appEventId;
    @DatabaseField(uniqueIndexName = "unique_tag2_page_ids")
    public String page_id;
    @DatabaseField(uniqueIndexName = "unique_tag2_page_ids")
    public String tag_id;
}
