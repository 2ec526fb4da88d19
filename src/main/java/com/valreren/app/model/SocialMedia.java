package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A social media channel of the event; icon is a SocialNet type ("twitter", "facebook", ...).
 */
@DatabaseTable
public class SocialMedia {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String url;
    @DatabaseField
    public Integer position;
}
