package com.valreren.app.model;

import com.valreren.app.model.base.JsonTextAdapter;
import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A notification of the event. customData (JSON) may point at the object it is about.
 */
@DatabaseTable
public class Notification {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateSend;
    @DatabaseField
    @JsonAdapter(JsonTextAdapter.class)
    public String customData;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean isRead;

    /**
     * The parsed custom data, or null when there is none.
     */
    public CustomData getCustomDataObject() {
        if (customData == null || customData.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(customData, CustomData.class);
    }

    public void setRead(boolean read) {
        this.isRead = read;
    }

    /**
     * The object a notification links to: its type (e.g. "exhibitor", "voting_track") and id.
     */
    public static class CustomData {
        public String object_type;
        public String object_id;
    }
}
