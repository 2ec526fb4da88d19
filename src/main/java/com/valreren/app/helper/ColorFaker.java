/*
 * Answers theme colour strings from the current app's public config, fetching the config again on
 * each call. Every getter hands one config field to or(), which keeps the field unless it is null
 * or empty. The fallback is a fixed colour or, for the dashboard and selected-menu colours, the UI
 * colour.
 */
package com.valreren.app.helper;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PublicAppConfig;

/**
 * Theme colours ("#RRGGBB") of the current app, read from its saved public config; a colour the
 * config lacks falls back to the default the app download uses for it.
 */
public class ColorFaker {

    private static final String DEFAULT_UI_COLOR = "#f39c12";

    private static PublicAppConfig config() {
        PublicAppConfig config = ValrerenContext.getInstance().getPublicAppConfig();
        // Without a saved config an empty one is used, so every field is null and each getter
        // returns its fallback.
        return config != null ? config : new PublicAppConfig();
    }

    private static String or(String color, String fallback) {
        // An empty string counts as missing: theme_menu_text_color "" gives "#ffffff".
        return color != null && !color.isEmpty() ? color : fallback;
    }

    public static String get_theme_ui_color() {
        return or(config().theme_ui_color, DEFAULT_UI_COLOR);
    }

    public static String get_theme_icons_background_color() {
        return or(config().theme_icons_background_color, "#f2f2f2");
    }

    public static String get_theme_icons_text_color() {
        return or(config().theme_icons_text_color, "#000000");
    }

    public static String get_theme_icon_separator_color() {
        return or(config().theme_icon_separator_color, "#d9d9d9");
    }

    public static String dashBoardMenuItemColor() {
        // Fallbacks chain: with no dashboard colour and no UI colour, the result is "#f39c12".
        return or(config().theme_dashboard_icons_color, get_theme_ui_color());
    }

    public static String PartDrawermenuItemBarBadgeBackgroundColor() {
        return get_theme_ui_color();
    }

    public static String theme_menu_selected_color() {
        return or(config().theme_menu_selected_color, get_theme_ui_color());
    }

    public static String theme_menu_text_color() {
        return or(config().theme_menu_text_color, "#ffffff");
    }

    public static String link_color() {
        return get_theme_ui_color();
    }
}
