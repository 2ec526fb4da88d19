package com.valreren.app.application.config;

import com.valreren.app.application.ValrerenContext;

/**
 * Settings of the current app session (installed flag, database version, private config) plus the
 * container-wide ones, saved as one JSON string in the shared preferences.
 */
public class AppPreferences {

    public static final String PREFERENCE_KEY = "app_preferences";

    public Config config = new Config();

    public static class Config {
        public boolean installed;
        public Integer databaseVersion;
        public PrivateAppConfig privateConfig;
        public Global global = new Global();
    }

    /**
     * Container-wide settings: they survive reset().
     */
    public static class Global {
        public boolean debug;
        public String defaultLaguage;
    }

    public void save() {
        ValrerenContext.getInstance().store(PREFERENCE_KEY, this);
    }

    /**
     * Back to a not-installed session, in memory only: the saved copy changes on the next save().
     */
    public void reset() {
        Global global = config.global;
        config = new Config();
        config.global = global;
    }

    /**
     * Base URL of the API, without a trailing slash.
     */
    public String getApiUrl() {
        String url = ValrerenContext.getInstance().getConfigString("com.valreren.app.CONFIG_API_URL");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
