package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link between an attendee and an event they attend; the pair is unique (index made in
 * DatabaseHelper).
 */
@DatabaseTable
public class AttendeeEvent {

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String attendeeId;
}
