package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A note the user (user_id = attendee id) wrote about a piece of content (entity_type and
 * entity_id). Dates are epoch milliseconds.
 */
@DatabaseTable
public class Note {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String content;
    @DatabaseField
    public String entity_type;
    @DatabaseField
    public String entity_id;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public Long created_at;
    @DatabaseField
    public Long updated_at;
}
