package com.valreren.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link to a social profile, email or web page. The "icon" value selects how it is shown.
 */
public class SocialNet {
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_LINKEDIN = "linkedin";
    public static final String TYPE_YOUTUBE = "youtube";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_GOOGLE_PLUS = "google_plus";


    public String icon;
    public String url;


    /**
     * Takes a JSON array of {icon, url} objects. On null or malformed input it returns the items
     * parsed so far, which may be an empty list, never null.
     */
    public static ArrayList<SocialNet> populateSocialNets(String socialNets) {
        ArrayList<SocialNet> ret = new ArrayList<>();
        try {
            JSONArray snArray = new JSONArray(socialNets);
            for (int i = 0; i < snArray.length(); i++) {
                SocialNet newSN = new SocialNet();
                JSONObject snObject = snArray.getJSONObject(i);
                newSN.icon = snObject.getString("icon");
                newSN.url = snObject.getString("url");
                ret.add(newSN);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
