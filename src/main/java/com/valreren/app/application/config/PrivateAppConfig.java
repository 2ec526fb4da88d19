package com.valreren.app.application.config;

/**
 * Private configuration of one app, as served by the config API: its name, the OAuth client
 * credentials, the analytics key and the LinkedIn keys. Saved as JSON per app name.
 */
public class PrivateAppConfig {

    private String APP_NAME;
    private String CLIENT_ID;
    private String CLIENT_SECRET;
    private String FLURRY_API_KEY;
    private String LINKEDIN_CLIENT_ID;
    private String LINKEDIN_CLIENT_SECRET;
    private String GCM_SENDER_ID;

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public String getCLIENT_ID() {
        return CLIENT_ID;
    }

    public void setCLIENT_ID(String CLIENT_ID) {
        this.CLIENT_ID = CLIENT_ID;
    }

    public String getCLIENT_SECRET() {
        return CLIENT_SECRET;
    }

    public void setCLIENT_SECRET(String CLIENT_SECRET) {
        this.CLIENT_SECRET = CLIENT_SECRET;
    }

    public String getFLURRY_API_KEY() {
        return FLURRY_API_KEY;
    }

    public void setFLURRY_API_KEY(String FLURRY_API_KEY) {
        this.FLURRY_API_KEY = FLURRY_API_KEY;
    }

    public void setLINKEDIN_CLIENT_ID(String LINKEDIN_CLIENT_ID) {
        this.LINKEDIN_CLIENT_ID = LINKEDIN_CLIENT_ID;
    }

    public void setLINKEDIN_CLIENT_SECRET(String LINKEDIN_CLIENT_SECRET) {
        this.LINKEDIN_CLIENT_SECRET = LINKEDIN_CLIENT_SECRET;
    }

    public void setGCM_SENDER_ID(String GCM_SENDER_ID) {
        this.GCM_SENDER_ID = GCM_SENDER_ID;
    }
}
