package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between a section and a Tag2 within an event; each triple is unique.
 */
@DatabaseTable
public class Tag2Section {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    @DatabaseField(uniqueIndexName = "unique_tag2_section_ids")
    public String appEventId;
    @DatabaseField(uniqueIndexName = "unique_tag2_section_ids")
    public String section_id;
    @DatabaseField(uniqueIndexName = "unique_tag2_section_ids")
    public String tag_id;
}
