package com.valreren.app.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of one photo in its sizes, read from the photo JSON of a row
 * ({"real", "list", "list_uncropped", "detail_medium", ...}).
 */
public class Photo {

    public String real;
    public String list;
    @SerializedName("list_uncropped")
    public String listUncropped;
    @SerializedName("detail_medium")
    public String detailMedium;

    /**
     * Replaces every URL with the ones in json. A null json clears them.
     */
    public void populate(String json) {
        Photo photo = json == null ? null : new Gson().fromJson(json, Photo.class);
        if (photo == null) {
            photo = new Photo();
        }
        this.real = photo.real;
        this.list = photo.list;
        this.listUncropped = photo.listUncropped;
        this.detailMedium = photo.detailMedium;
    }
}
