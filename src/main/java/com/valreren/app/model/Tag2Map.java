package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between a map and a Tag2 within an event; each triple is unique.
 */
@DatabaseTable
public class Tag2Map {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    @DatabaseField(uniqueIndexName = "unique_tag2_map_ids")
    public String appEventId;
    @DatabaseField(uniqueIndexName = "unique_tag2_map_ids")
    public String map_id;
    @DatabaseField(uniqueIndexName = "unique_tag2_map_ids")
    public String tag_id;
}
