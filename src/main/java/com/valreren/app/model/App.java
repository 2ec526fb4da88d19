/*
 * Maps one app configuration onto an ORMLite row and defines equality over server data only.
 * populateFromParser runs the parser's content through Gson into this same object, overwriting
 * only the fields whose keys it carries. equals and hashCode both turn the object into a Gson
 * JsonObject and strip the local-state keys first, so two rows that differ only in local state
 * compare equal and hash alike.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.JsonTextAdapter;
import com.valreren.app.parser.gson.AppConfParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One downloaded app (its public configuration), stored with ORMLite. name is the app name of
 * the private configuration; supported_locales keeps the locale list as JSON; missing,
 * last_opened, downloaded_by_code, data_from_code and _search are local state, not server data.
 */
@DatabaseTable
public class App {

    /**
     * Local state, left out of equals.
     */
    private static final String[] LOCAL_FIELDS = {"missing", "last_opened", "downloaded_by_code", "data_from_code", "_search"};

    /**
     * Primary key stored in the "_id" column; equals compares it like any other server field.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String splash;
    @DatabaseField
    public boolean privateApp;
    @DatabaseField
    public boolean multievent;
    @DatabaseField
    public boolean allowMessages;
    @DatabaseField
    public boolean allowUserRegistration;
    @DatabaseField(columnDefinition = "INTEGER DEFAULT 0")
    public boolean hasLinkedinIntegration;
    @DatabaseField(columnDefinition = "INTEGER DEFAULT 0")
    public boolean hasTermOfUse;
    @DatabaseField(columnDefinition = "INTEGER DEFAULT 0")
    public boolean registrationNeedsEmailValidation;
    @DatabaseField(columnDefinition = "TEXT")
    public String termOfUse;
    /**
     * The Java initializer and the column default are both true, so new objects and rows inserted
     * without this column agree; the same pairing holds for the other SMALLINT DEFAULT 1 fields.
     */
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean usersAttendToEventWhenRegistering = true;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean showLabelsInCarousel = true;
    @DatabaseField
    public String attendee_form_fields;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean hasAppPassword;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean matchesEnabled = true;
    /**
     * Gson reads and writes this field through JsonTextAdapter, and serverContent uses the same
     * path, so the adapter's output decides how this field compares in equals.
     */
    @DatabaseField
    @JsonAdapter(JsonTextAdapter.class)
    public String supported_locales;
    @DatabaseField
    public String default_locale;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 1")
    public boolean my_agenda_enabled = true;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean ask_for_event_code_on_launch;
    @DatabaseField
    public Integer rating_number_stars;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean add_favorite_in_listings;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean show_logged_filter_in_attendee;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean speaker_questions_by_speaker;
    @DatabaseField
    public String type_login;
    /**
     * This field and the other local ones are dropped from equals by name; Gson uses the plain
     * field name as the JSON key here, so renaming the field without updating LOCAL_FIELDS would
     * bring it into equality.
     */
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean missing;
    @DatabaseField
    public Long last_opened;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean downloaded_by_code;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean data_from_code;
    @DatabaseField
    public String screen_shot_1;
    @DatabaseField
    public String screen_shot_2;
    @DatabaseField
    public String _search;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean notes_enabled;
    @DatabaseField(columnDefinition = "BIGINT DEFAULT 0")
    public long comment_wall_document_max_size_bytes;

    /**
     * Copies every key of the parsed app-config content that names a field of this class.
     */
    public void populateFromParser(AppConfParser parser) {
        // The InstanceCreator returns this, so Gson fills the current object instead of building a
        // new App.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(App.class, (InstanceCreator<App>) type -> this)
                .create();
        // Converting content to a tree and back maps its keys onto fields by name; keys with no
        // matching field are ignored, and fields with no key keep their current values.
        gson.fromJson(gson.toJsonTree(parser.content), App.class);
    }

    /**
     * Equal when every server field matches.
     */
    @Override
    public boolean equals(Object obj) {
        // JsonObject equality compares members by key and value; default Gson omits null fields,
        // so a field that is null on both sides matches.
        return obj instanceof App && serverContent(this).equals(serverContent((App) obj));
    }

    @Override
    public int hashCode() {
        // Built from the same stripped JsonObject as equals, so objects that are equal always hash
        // alike.
        return serverContent(this).hashCode();
    }

    private static JsonObject serverContent(App app) {
        // Gson skips static fields by default, so LOCAL_FIELDS itself never shows up in the tree.
        JsonObject json = new Gson().toJsonTree(app).getAsJsonObject();
        for (String field : LOCAL_FIELDS) {
            json.remove(field);
        }
        return json;
    }
}
