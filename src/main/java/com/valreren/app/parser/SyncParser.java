package com.valreren.app.parser;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Document;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Video;
import com.valreren.app.next.exhibitor.response.ExhibitorResponseItem;

import java.util.List;

/**
 * Full content of one event, as installed by AppEventManager.installAppEvent. Reply of
 * POST /api/sync/sync/&lt;appEvent.id&gt; (read by SyncParser2):
 * <pre>
 * {"content":{"data":{
 *   "event": {AppEvent},
 *   "sections":[{Section}], "notifications":[{Notification}], "sponsors":[{Sponsor}],
 *   "agenda_items":[{AgendaItem}], "speakers":[{Speaker}], "attendees":[{Attendee}],
 *   "categories":[{Category}], "tags":[{Tag2}], "maps":[{Map}], "documents":[{Document}],
 *   "videos":[{Video}], "pages":[{Page}], "social_medias":[{SocialMedia}],
 *   "generic_items":[{GenericItem}], "surveys":[{Survey}],
 *   "exhibitors":[{"id","name","description","url","email","photo":{"real","list",…},
 *                  "map_document":{"id","name","description"},"social_nets":[{"icon","url"}],
 *                  "tags":[{"id","name"}],"category":{"id"},"position"}]
 * }}}
 * </pre>
 * {Model} = that model class's public fields as keys, with their types (JSON kept as a string stays
 * a string), dates as epoch ms; items carry appEventId = event.id. Exhibitors have the shape of
 * GET /api/exhibitor/&lt;event_id&gt;/list. Any list may be missing or empty.
 */
public class SyncParser extends BaseParser {

    public Content content;

    public static class Content {
        public Data data;
    }

    public static class Data {
        public AppEvent event;
        public List<Section> sections;
        public List<Notification> notifications;
        public List<Sponsor> sponsors;
        public List<AgendaItem> agenda_items;
        public List<Speaker> speakers;
        public List<Attendee> attendees;
        public List<Category> categories;
        public List<Tag2> tags;
        public List<com.valreren.app.model.Map> maps;
        public List<Document> documents;
        public List<Video> videos;
        public List<Page> pages;
        public List<SocialMedia> social_medias;
        public List<GenericItem> generic_items;
        public List<Survey> surveys;
        public List<ExhibitorResponseItem> exhibitors;
    }
}
