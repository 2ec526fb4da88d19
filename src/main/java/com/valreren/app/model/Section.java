/*
 * Stores one section row and turns its strings into app resources. getActivityByType maps the type
 * string to a screen class, and the static icon tables map icon keys to drawables. The
 * voting_track_* columns become a VotingTrack only when a URL is present; the same factory serves
 * AgendaItem. getSectionGroup puts every row with a null group in "default".
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.CommentWallActivity;
import com.valreren.app.activity.ExhibitorListActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MeetingsActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.RegisterActivity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * A section of the event (a dashboard tile and a drawer row) or one made in code by
 * SectionManager. Its type decides the screen it opens and its icon key the drawable it shows.
 */
@DatabaseTable
public class Section {

    /**
     * Icon key to drawable, for the dashboard and for the drawer.
     */
    public static final HashMap<String, Integer> iconResources = new HashMap<>();
    /**
     * Both names refer to the same map object, not a copy, so a put on either one changes both
     * tables.
     */
    public static final HashMap<String, Integer> iconDrawerResources = iconResources;

    static {
        // Filled once when the class loads; a key that is never put here makes HashMap.get return
        // null, so callers must handle a missing drawable.
        iconResources.put("icon_type_all_events", R.drawable.icon_type_all_events);
        iconResources.put("icon_type_dev_settings", R.drawable.icon_type_dev_settings);
        iconResources.put("icon_type_global_notifications", R.drawable.icon_type_global_notifications);
        iconResources.put("icon_type_login", R.drawable.icon_type_login);
        iconResources.put("icon_type_my_account", R.drawable.icon_type_my_account);
        iconResources.put("icon_type_my_events", R.drawable.icon_type_my_events);
        iconResources.put("icon_type_messages", R.drawable.icon_type_messages);
        iconResources.put("icon_type_register", R.drawable.icon_type_register);
        iconResources.put("icon_type_home", R.drawable.icon_type_home);
        iconResources.put("icon_type_exhibitor", R.drawable.icon_type_exhibitor);
        iconResources.put("icon_type_notifications", R.drawable.icon_type_notifications);
        iconResources.put("icon_type_comments_wall", R.drawable.icon_type_comments_wall);
        iconResources.put("icon_type_meetings", R.drawable.icon_type_meetings);
    }

    /**
     * Primary key in the "_id" column.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public boolean isPublic;
    @DatabaseField
    public String type;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String sectionGroup;
    @DatabaseField
    public int position;
    @DatabaseField
    public boolean showDetail;
    @DatabaseField
    public String voting_track_id;
    @DatabaseField
    public String voting_track_name;
    @DatabaseField
    public String voting_track_url;
    @DatabaseField(columnDefinition = "TEXT")
    public String iconUrl;
    /**
     * A boxed Boolean, so a value read back can be null; code that unboxes it must check for null
     * first.
     */
    @DatabaseField(columnDefinition = "INTEGER DEFAULT 0")
    public Boolean groupInCategories;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    public boolean icon_colored;
    @DatabaseField
    public String empty_label;

    /**
     * The screen of this section's type, or null when the app has none.
     */
    public Class<?> getActivityByType() {
        // Switching on a null String throws NullPointerException, so a null type has to be handled
        // before the switch.
        if (type == null) {
            return null;
        }
        // Cases match with String.equals, so they are case-sensitive: "Home" falls through to
        // default and yields null.
        switch (type) {
            case "home": return HomeActivity.class;
            case "exhibitor": return ExhibitorListActivity.class;
            case "notifications": return NotificationListActivity.class;
            case "global_notifications": return GlobalNotificationListActivity.class;
            case "comments_wall": return CommentWallActivity.class;
            case "meetings": return MeetingsActivity.class;
            case "messages": return MessagesThreadListActivity.class;
            case "all_events": return AllEventsActivity.class;
            case "my_events": return MyEventsActivity.class;
            case "login": return LoginActivity.class;
            case "register": return RegisterActivity.class;
            case "my_account": return MyAccountActivity.class;
            default: return null;
        }
    }

    /**
     * Stored event sections have no group and belong to "default".
     */
    public String getSectionGroup() {
        // Only null is replaced; an empty string is returned as it is.
        return sectionGroup == null ? "default" : sectionGroup;
    }

    public boolean hasIconUrl() {
        // An empty string counts as having no icon URL.
        return iconUrl != null && !iconUrl.isEmpty();
    }

    public boolean hasColored() {
        return icon_colored;
    }

    /**
     * The section's voting track, or null when it has none.
     */
    public VotingTrack getVotingTrackData() {
        // voting_track_id is not passed on, so the returned object carries only the name and URL.
        return VotingTrack.of(voting_track_name, voting_track_url);
    }

    /**
     * Name and URL of a voting track (a web page where attendees vote).
     */
    public static class VotingTrack {
        public String name;
        public String url;

        static VotingTrack of(String name, String url) {
            if (url == null || url.isEmpty()) {
                return null;
            }
            VotingTrack votingTrack = new VotingTrack();
            votingTrack.name = name;
            votingTrack.url = url;
            return votingTrack;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
