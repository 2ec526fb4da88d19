package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.MatchItem;

import java.util.List;

/**
 * Reply of POST /api/sync/app-config, read with Gson:
 * <pre>
 * {"content":{
 *   "id":"app1", "name":"demo", "title":"Demo app", "splash":"http://host/splash.png",
 *   "privateApp":false, "hasAppPassword":false, "multievent":false,
 *   "usersAttendToEventWhenRegistering":true, "allowMessages":true, "allowUserRegistration":true,
 *   "default_locale":"en", "supported_locales":["en","es"], "type_login":"email",
 *   "my_agenda_enabled":true, "ask_for_event_code_on_launch":false,
 *   "add_favorite_in_listings":false, "show_logged_filter_in_attendee":false, "notes_enabled":true,
 *   "theme_ui_color":"#f39c12", "theme_menu_selected_color":"#…", "theme_menu_background_color":"#…",
 *   "theme_menu_separators_color":"#…", "theme_menu_text_color":"#…",
 *   "theme_dashboard_icons_color":"#…", "theme_icons_background_color":"#…",
 *   "theme_icons_text_color":"#…", "theme_icon_separator_color":"#…",
 *   "match_items":[{"id":"m1","name":"Investors","position":1,"updatedAt":1700000000000}]
 * }}
 * </pre>
 * Colours are "#RRGGBB"; any of them may be missing (defaults apply).
 */
public class AppConfParser {

    public Content content;

    public static class Content {
        public String id;
        public String name;
        public String title;
        public String splash;
        public boolean privateApp;
        public boolean hasAppPassword;
        public boolean multievent;
        public boolean usersAttendToEventWhenRegistering;
        public boolean allowMessages;
        public boolean allowUserRegistration;
        public String default_locale;
        public List<String> supported_locales;
        public String type_login;
        public boolean my_agenda_enabled;
        public boolean ask_for_event_code_on_launch;
        public boolean add_favorite_in_listings;
        public boolean show_logged_filter_in_attendee;
        public boolean notes_enabled;
        public String theme_ui_color;
        public String theme_menu_selected_color;
        public String theme_menu_background_color;
        public String theme_menu_separators_color;
        public String theme_menu_text_color;
        public String theme_dashboard_icons_color;
        public String theme_icons_background_color;
        public String theme_icons_text_color;
        public String theme_icon_separator_color;
        public List<MatchItem> match_items;
    }
}
