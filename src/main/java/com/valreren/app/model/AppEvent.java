package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One event of the app. id is the app-side event id used by the sync; event_id is the server
 * event id used in the exhibitor API paths. downloaded marks an event synced to this device.
 */
@DatabaseTable
public class AppEvent {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String appLogo;
    @DatabaseField
    public String previewCode;
    @DatabaseField
    public boolean downloaded;
    @DatabaseField
    public boolean showSponsorsOrderedAtHome;
    @DatabaseField(columnDefinition = "TEXT")
    public String hashtag;
    @DatabaseField
    public String event_id;
    @DatabaseField
    public String app_id;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean questions_to_speaker_with_voting;

    public boolean isShowSponsorsOrderedAtHome() {
        return showSponsorsOrderedAtHome;
    }
}
