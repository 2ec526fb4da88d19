package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.model.App;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Task 19: fetches the current app's public configuration (POST /api/sync/app-config), upserts its
 * match items, saves and loads its PublicAppConfig and stores the App. The data is the App.
 */
public class ApiAppConfigTask extends ApiTask {

    public ApiAppConfigTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Integer getAction() {
        return 19;
    }

    /**
     * The app-config reply for the current private config (shape in AppConfParser); throws
     * ApiException when it has no content.
     */
    protected AppConfParser fetchAppConfig() throws ApiException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        String reply = token.postResource(client, token, "/api/sync/app-config", valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData()));
        AppConfParser parser = new Gson().fromJson(reply, AppConfParser.class);
        if (parser == null || parser.content == null)
            throw new ApiException();
        return parser;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        AppConfParser parser = fetchAppConfig();
        AppConfParser.Content content = parser.content;

        // Match items: a stored item is replaced only by a later updatedAt; the others are removed.
        if (content.match_items != null && !content.match_items.isEmpty()) {
            BaseRepository<com.valreren.app.model.MatchItem> repository = valrerenContext.getDatabaseManager().getMatchItemRepository();
            ArrayList<String> ids = new ArrayList<>();
            for (MatchItem item : content.match_items) {
                ids.add(item.id);
                com.valreren.app.model.MatchItem matchItem = new com.valreren.app.model.MatchItem();
                matchItem.parseFromParse(item);
                com.valreren.app.model.MatchItem stored = repository.findOneById(item.id);
                if (stored == null)
                    repository.create(matchItem);
                else if (stored.updatedAt == null || (matchItem.updatedAt != null && stored.updatedAt < matchItem.updatedAt))
                    repository.update(matchItem);
            }
            repository.deleteNotInIds(ids);
        }

        App app = new App();
        app.populateFromParser(parser);

        PublicAppConfig config = new PublicAppConfig();
        config.theme_ui_color = or(content.theme_ui_color, "#f39c12");
        config.final_color_8 = config.theme_ui_color.replace("#", "#C9");
        config.theme_menu_selected_color = or(content.theme_menu_selected_color, config.theme_ui_color);
        config.theme_menu_background_color = or(content.theme_menu_background_color, "#4a4a4a");
        config.theme_menu_separators_color = or(content.theme_menu_separators_color, "#5e5e5e");
        config.theme_menu_text_color = or(content.theme_menu_text_color, "#ffffff");
        config.theme_dashboard_icons_color = or(content.theme_dashboard_icons_color, config.theme_ui_color);
        config.list_header_hour_background = "#f0f0f0";
        config.theme_icons_background_color = or(content.theme_icons_background_color, "#f2f2f2");
        config.theme_icons_text_color = or(content.theme_icons_text_color, "#000000");
        config.theme_icon_separator_color = or(content.theme_icon_separator_color, "#d9d9d9");
        config.defaultLaguage = app.default_locale;
        config.supported_locales = content.supported_locales;
        config.my_agenda_enabled = app.my_agenda_enabled;
        config.ask_for_event_code_on_launch = app.ask_for_event_code_on_launch;
        config.add_favorite_in_listings = app.add_favorite_in_listings;
        config.show_logged_filter_in_attendee = app.show_logged_filter_in_attendee;
        config.type_login = app.type_login;

        String appName = valrerenContext.getPrivateAppConfig().getAPP_NAME();
        valrerenContext.saveLocalPublicAppConfig(appName, config);
        valrerenContext.loadLocalPublicAppConfig(appName);

        App localApp = valrerenContext.getApp();
        if (localApp == null)
            valrerenContext.createApp(app);
        else if (!app.equals(localApp))
            valrerenContext.updateApp(app);
        return app;
    }

    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
