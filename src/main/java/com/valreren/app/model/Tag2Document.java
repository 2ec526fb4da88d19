package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between a document and a Tag2 within an event; each triple is unique.
 */
@DatabaseTable
public class Tag2Document {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    @DatabaseField(uniqueIndexName = "unique_tag2_document_ids")
    public String appEventId;
    @DatabaseField(uniqueIndexName = "unique_tag2_document_ids")
    public String document_id;
    @DatabaseField(uniqueIndexName = "unique_tag2_document_ids")
    public String tag_id;
}
