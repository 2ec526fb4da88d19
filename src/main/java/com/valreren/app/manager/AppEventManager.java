package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.api.ApiTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.SearchableInterface;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Video;
import com.valreren.app.next.exhibitor.response.ExhibitorResponseItem;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Events of the current app on the device: which are stored, installing and removing an event's
 * content (the sync reply, see SyncParser), and asking the server whether an event changed.
 */
public class AppEventManager extends BaseManager {

    /**
     * Tables holding the synced content of an event, each with an appEventId column.
     */
    private static final Class<?>[] CONTENT_TABLES = {Section.class, Notification.class, Sponsor.class,
            AgendaItem.class, Speaker.class, Attendee.class, Category.class, Tag2.class,
            com.valreren.app.model.Map.class, Document.class, Video.class, Page.class, SocialMedia.class,
            GenericItem.class, Survey.class, Exhibitor.class, Tag2Exhibitor.class};

    private final HashMap<String, Set<String>> knownCommentIds = new HashMap<>();

    public AppEventManager(Context context) {
        super(context);
    }

    /**
     * Events stored for app (an event without app id belongs to every app).
     */
    private List<AppEvent> getAppEvents(App app) {
        List<AppEvent> events = new ArrayList<>();
        for (AppEvent appEvent : call(() -> getDao(AppEvent.class).queryForAll())) {
            if (appEvent.app_id == null || appEvent.app_id.equals(app.id)) {
                events.add(appEvent);
            }
        }
        return events;
    }

    public boolean hasEventsDownloaded() {
        App app = valrerenContext.getApp();
        if (app != null) {
            for (AppEvent appEvent : getAppEvents(app)) {
                if (appEvent.downloaded) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The event of a single-event app: its downloaded event, else its first stored one, else null.
     */
    public AppEvent findSingleAppEvent(App app) {
        AppEvent found = null;
        for (AppEvent appEvent : getAppEvents(app)) {
            if (found == null || (appEvent.downloaded && !found.downloaded)) {
                found = appEvent;
            }
        }
        return found;
    }

    /**
     * Removes the event row and its synced content (user data such as answers and messages
     * stays). Joins the caller's transaction.
     */
    public void uninstallAppEvent(AppEvent appEvent) {
        call(() -> {
            for (Class<?> table : CONTENT_TABLES) {
                DeleteBuilder<?, Object> delete = getDao(table).deleteBuilder();
                delete.where().eq("appEventId", appEvent.id);
                delete.delete();
            }
            return getDao(AppEvent.class).deleteById(appEvent.id);
        });
    }

    /**
     * Writes the event content of parser into the database, reporting progress to task when
     * given. With replace, the event row and its old content are replaced too; without it the
     * caller has stored the event row. Joins the caller's transaction.
     */
    @SuppressWarnings("unchecked")
    public void installAppEvent(SyncParser parser, boolean replace, ApiTask task) {
        SyncParser.Data data = parser.content.data;
        if (replace) {
            uninstallAppEvent(data.event);
            call(() -> getDao(AppEvent.class).create(data.event));
        }
        List<List<?>> lists = Arrays.asList(data.sections, data.notifications, data.sponsors, data.agenda_items,
                data.speakers, data.attendees, data.categories, data.tags, data.maps, data.documents, data.videos,
                data.pages, data.social_medias, data.generic_items, data.surveys);
        int step = 0;
        for (List<?> items : lists) {
            if (items != null) {
                for (Object item : items) {
                    if (item instanceof SearchableInterface) {
                        ((SearchableInterface) item).setSearchField();
                    }
                    call(() -> ((Dao<Object, Object>) getDao(item.getClass())).createOrUpdate(item));
                }
            }
            if (task != null) {
                task.setProgress(lists.size() + 1, ++step);
            }
        }
        if (data.exhibitors != null) {
            for (ExhibitorResponseItem item : data.exhibitors) {
                item.setEventId(data.event.id);
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.parseFromResponse(item);
                exhibitor.setSearchField();
                call(() -> getDao(Exhibitor.class).createOrUpdate(exhibitor));
                if (item.tags != null) {
                    for (ExhibitorResponseItem.Tag tag : item.tags) {
                        Tag2Exhibitor link = new Tag2Exhibitor();
                        link.setTagId(tag.id);
                        link.setItemId(exhibitor.id);
                        link.setAppEventId(data.event.id);
                        call(() -> getDao(Tag2Exhibitor.class).create(link));
                    }
                }
            }
        }
        if (task != null) {
            task.setProgress(lists.size() + 1, lists.size() + 1);
        }
    }

    /**
     * Downloads the event again and replaces its stored copy and content in one transaction; the
     * new copy becomes the current event.
     */
    public void updateAppEvent(AppEvent appEvent) {
        ValrerenContext.setIsUpdating(true);
        try {
            OAuth2Client client = valrerenContext.getApiManager().getClient();
            Token token = client.getGlobalAccessToken();
            SyncParser parser = new SyncParser();
            parser.content = new SyncParser2(token.postResourceReader(client, token,
                    String.format("/api/sync/sync/%s", appEvent.id), valrerenContext.getBasicData(appEvent))).content;
            parser.content.data.event.downloaded = true;
            parser.content.data.event.previewCode = appEvent.previewCode;
            BaseRepository<AppEvent> repository = valrerenContext.getDatabaseManager().getAppEventRepository();
            repository.beginTransaction();
            try {
                installAppEvent(parser, true, null);
                repository.setTransactionSuccessful();
            } finally {
                repository.endTransaction();
            }
            valrerenContext.setCurrentAppEvent(parser.content.data.event);
        } finally {
            ValrerenContext.setIsUpdating(false);
        }
    }

    /**
     * Whether the server's copy of the event (POST /api/event/) differs from the stored one.
     */
    public boolean isUpdateAvailable(AppEvent appEvent) {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        EventsParser parser = new EventsParser(token.postResource(client, token, "/api/event/", valrerenContext.getBasicData(null)));
        parser.parser();
        Gson gson = new Gson();
        for (AppEvent remote : parser.events) {
            if (appEvent.id.equals(remote.id)) {
                remote.downloaded = appEvent.downloaded;
                remote.previewCode = appEvent.previewCode;
                return !gson.toJsonTree(remote).equals(gson.toJsonTree(appEvent));
            }
        }
        return false;
    }

    /**
     * Comments posted on the event's wall since the previous call (0 on the first call, or when
     * the event has no comment wall).
     */
    public int countNewComments(AppEvent appEvent) {
        if (valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("comments_wall", appEvent.id) == null) {
            return 0;
        }
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        CommentListParser parser = new CommentListParser(token.postResource(client, token,
                String.format("/api/comment/%s/list", appEvent.id), valrerenContext.getBasicData(appEvent)));
        parser.parser();
        Set<String> ids = new HashSet<>();
        for (Comment comment : parser.comments) {
            ids.add(comment.id);
        }
        Set<String> known = knownCommentIds.put(appEvent.id, new HashSet<>(ids));
        if (known == null) {
            return 0;
        }
        ids.removeAll(known);
        return ids.size();
    }
}
