package com.valreren.app.application.config;

import java.util.List;

/**
 * Public configuration of one app (theme colours, languages and feature flags) as built from the
 * app-config reply; saved as JSON per app name. A flag read through
 * ValrerenContext.getConfigBoolean("com.valreren.app.CNF_&lt;FLAG&gt;") comes from here.
 */
public class PublicAppConfig {

    public String theme_ui_color;
    public String final_color_8;
    public String theme_menu_selected_color;
    public String theme_menu_background_color;
    public String theme_menu_separators_color;
    public String theme_menu_text_color;
    public String theme_dashboard_icons_color;
    public String list_header_hour_background;
    public String theme_icons_background_color;
    public String theme_icons_text_color;
    public String theme_icon_separator_color;

    public String defaultLaguage;
    public List<String> supported_locales;

    public Boolean my_agenda_enabled;
    public Boolean ask_for_event_code_on_launch;
    public Boolean add_favorite_in_listings;
    public Boolean show_logged_filter_in_attendee;
    public String type_login;
}
