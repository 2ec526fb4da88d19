package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A survey of the event, answered on a web page (url); end_message is shown when it is sent.
 */
@DatabaseTable
public class Survey {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String url;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String end_message;
}
