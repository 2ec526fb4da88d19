/*
 * Stores one matchmaking item and copies its values from the parser's data class of the same name.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A matchmaking interest that attendees offer or search (Attendee.match_offer/match_search).
 */
@DatabaseTable
public class MatchItem {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public Long updatedAt;

    /**
     * The fully qualified name is needed because both classes are called MatchItem; only these
     * four fields are copied.
     */
    public void parseFromParse(com.valreren.app.parser.gson.data.MatchItem matchItem) {
        this.id = matchItem.id;
        this.name = matchItem.name;
        this.position = matchItem.position;
        this.updatedAt = matchItem.updatedAt;
    }
}
