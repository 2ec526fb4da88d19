package com.valreren.app.model;

import androidx.annotation.Nullable;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.next.exhibitor.response.ExhibitorResponseItem;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Exhibitor of an event, stored with ORMLite. Photo, map, tags and social nets are kept as JSON
 * strings and turned into objects on demand.
 */
@DatabaseTable
public class Exhibitor extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {


    public static final String KEY_NAME = "name";
    //ATTRIBUTES
    @DatabaseField(id=true, columnName = "_id")
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    @DatabaseField
    public String email;
    @DatabaseField
    public String tags;

    @DatabaseField
    public String photo;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String mapDocument;

    @DatabaseField
    public String  categoryId;

    @DatabaseField
    public Integer position;

    //SEARCH FIELDS

    @DatabaseField
    public String _search;


    //CACHE FIELDS
    protected Photo photoObject = new Photo();


    /**
     * Built once by getSocialNetsObject. Later changes to socialNets, url or email do not rebuild
     * it.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;





    private SocialNet getSocialNetEmail() {
        SocialNet mail = new SocialNet();
        mail.icon = "email";
        mail.url = this.email;
        return mail;
    }
    private SocialNet getSocialNetUrl() {
        SocialNet web = new SocialNet();
        web.icon = "web";
        web.url = this.url;
        return web;
    }


    /**
     * Compares content fields only. id, appEventId and _search are left out, so two rows with
     * different ids can be equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || Exhibitor.class != obj.getClass()) return false;
        Exhibitor exhibitor = (Exhibitor) obj;
        if (!Objects.equals(name, exhibitor.name)) return false;
        if (!Objects.equals(description, exhibitor.description))
            return false;

        if (!Objects.equals(photo, exhibitor.photo)) return false;
        if (!Objects.equals(url, exhibitor.url)) return false;
        if (!Objects.equals(email, exhibitor.email)) return false;
        if (!Objects.equals(mapDocument, exhibitor.mapDocument))
            return false;
        if (!Objects.equals(tags, exhibitor.tags)) return false;
        if (!Objects.equals(socialNets, exhibitor.socialNets))
            return false;
        if (!Objects.equals(position, exhibitor.position)) return false;

        return Objects.equals(categoryId, exhibitor.categoryId);
    }

    @Override
    public String getCategory() {
        return this.categoryId;
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns at most one id, from the "id" key of the map JSON. When mapDocument is null, the
     * list is empty.
     */
    public ArrayList<String> getMapsIds() {
        ArrayList<String> ret = new ArrayList<String>();
        Gson gson = new Gson();
        java.util.Map map = gson.fromJson(this.mapDocument, java.util.Map.class);
        if (map != null) {
            ret.add((String) map.get("id"));
        }
        return ret;

    }

    public Photo getPhotoObject() {
        // Parsed again on every call, so the returned Photo always matches the current photo
        // string.
        this.photoObject.populate(this.photo);
        return this.photoObject;
    }

    public ArrayList<SocialNet> getSocialNetsObject() {
        if (this.socialNetsArrayObject == null) {
            this.socialNetsArrayObject = SocialNet.populateSocialNets(this.socialNets);
            if (this.url != null) {
                // Both are put at index 0, so the email comes first, then the web link, then the
                // parsed networks.
                this.socialNetsArrayObject.add(0, getSocialNetUrl());
            }
            if (this.email != null) {
                this.socialNetsArrayObject.add(0, getSocialNetEmail());
            }
        }

        return this.socialNetsArrayObject;
    }


    @Override
    protected String getTags() {
        return this.tags;
    }

    public ArrayList<String> getUrlsDownloables()
    {
        ArrayList<String> ret = new ArrayList<>();
        ret.add(this.getPhotoObject().listUncropped);
        return ret;
    }

    /**
     * Throws if appEvent is null. categoryId is left unchanged when there is no category.
     */
    @Deprecated
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> exhibitor, AppEvent appEvent)
    {
        this.id = (String) BaseParser.getValue(exhibitor, "id");
        this.name = (String) BaseParser.getValue(exhibitor, "name");
        this.description = (String) BaseParser.getValue(exhibitor, "description");
        this.photo = BaseParser.getValueJson(exhibitor, "photo");
        this.url = (String) BaseParser.getValue(exhibitor, "url");
        this.email = (String) BaseParser.getValue(exhibitor, "email");
        this.mapDocument = BaseParser.getValueJson(exhibitor, "map_document");
        this.tags = BaseParser.getValueJson(exhibitor, "tags");
        this.socialNets = BaseParser.getValueJson(exhibitor, "social_nets");
        this.position = BaseParser.getIntValue(exhibitor, "position");
        this.appEventId = appEvent.id;

        Object category = BaseParser.getValue(exhibitor, "category");

        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }

    public void parseFromResponse(ExhibitorResponseItem exhibitorResponseItem) {
        this.id = exhibitorResponseItem.id;
        this.name = exhibitorResponseItem.name;
        this.description = exhibitorResponseItem.description;
        this.photo = exhibitorResponseItem.photo != null ? exhibitorResponseItem.photo.toJson() : null;
        this.url = exhibitorResponseItem.url;
        this.email = exhibitorResponseItem.email;
        this.mapDocument = exhibitorResponseItem.map_document != null ? exhibitorResponseItem.map_document.toJson() : null;
        // tags is the only optional field here with no null check, so a response without tags
        // throws.
        this.tags = exhibitorResponseItem.tags.toJson();
        this.socialNets = exhibitorResponseItem.social_nets != null ? exhibitorResponseItem.social_nets.toJson() : null;
        this.position = exhibitorResponseItem.position;
        this.categoryId = exhibitorResponseItem.category != null ? exhibitorResponseItem.category.id : null;
        this.appEventId = exhibitorResponseItem.getEventId();
    }

    @Override
    public void setSearchField() {

        // Must be called again after name or description change, or search keeps matching the old
        // text.
        _search = Tools.createSearchField(this.name, this.description);
    }
}
