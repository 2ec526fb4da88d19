package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between a generic item and a Tag2 within an event; each triple is unique.
 */
@DatabaseTable
public class Tag2GenericItem {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    @DatabaseField(uniqueIndexName = "unique_tag2_generic_item_ids")
    public String appEventId;
    @DatabaseField(uniqueIndexName = "unique_tag2_generic_item_ids")
    public String generic_item_id;
    @DatabaseField(uniqueIndexName = "unique_tag2_generic_item_ids")
    public String tag_id;
}
