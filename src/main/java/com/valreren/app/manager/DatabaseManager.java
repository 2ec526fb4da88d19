package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Document;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Video;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.ExhibitorRepository;
import com.valreren.app.repository.MapRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;

/**
 * Owns the app's database helper (full schema) and hands out the repositories over it. The
 * database is opened for writing here, before anything else touches the file, so onCreate and
 * onUpgrade run on this helper.
 */
public class DatabaseManager {

    private final DatabaseHelper helper;
    private final AgendaRepository agendaRepository;
    private final BaseRepository<AppEvent> appEventRepository;
    private final AppRepository appRepository;
    private final BaseRepository<Attendee> attendeeRepository;
    private final BaseRepository<Category> categoryRepository;
    private final BaseRepository<Document> documentRepository;
    private final ExhibitorRepository exhibitorRepository;
    private final BaseRepository<GenericItem> genericItemRepository;
    private final MapRepository mapRepository;
    private final BaseRepository<MatchItem> matchItemRepository;
    private final BaseRepository<Message> messageRepository;
    private final BaseRepository<MessageThread> messageThreadRepository;
    private final BaseRepository<Notification> notificationRepository;
    private final NotificationStatusRepository notificationStatusRepository;
    private final BaseRepository<Page> pageRepository;
    private final SectionRepository sectionRepository;
    private final BaseRepository<SocialMedia> socialMediaRepository;
    private final BaseRepository<Speaker> speakerRepository;
    private final SponsorRepository sponsorRepository;
    private final BaseRepository<Survey> surveyRepository;
    private final Tag2EntityBaseRepository tag2ExhibitorRepository;
    private final BaseRepository<Video> videoRepository;

    public DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
        helper.getWritableDatabase();
        agendaRepository = new AgendaRepository(helper);
        appEventRepository = new BaseRepository<>(helper, AppEvent.class);
        appRepository = new AppRepository(helper);
        attendeeRepository = new BaseRepository<>(helper, Attendee.class);
        categoryRepository = new BaseRepository<>(helper, Category.class);
        documentRepository = new BaseRepository<>(helper, Document.class);
        exhibitorRepository = new ExhibitorRepository(helper);
        genericItemRepository = new BaseRepository<>(helper, GenericItem.class);
        mapRepository = new MapRepository(helper);
        matchItemRepository = new BaseRepository<>(helper, MatchItem.class);
        messageRepository = new BaseRepository<>(helper, Message.class);
        messageThreadRepository = new BaseRepository<>(helper, MessageThread.class);
        notificationRepository = new BaseRepository<>(helper, Notification.class);
        notificationStatusRepository = new NotificationStatusRepository(helper);
        pageRepository = new BaseRepository<>(helper, Page.class);
        sectionRepository = new SectionRepository(helper);
        socialMediaRepository = new BaseRepository<>(helper, SocialMedia.class);
        speakerRepository = new BaseRepository<>(helper, Speaker.class);
        sponsorRepository = new SponsorRepository(helper);
        surveyRepository = new BaseRepository<>(helper, Survey.class);
        tag2ExhibitorRepository = new Tag2EntityBaseRepository(helper, Tag2Exhibitor.class, "exhibitor_id");
        videoRepository = new BaseRepository<>(helper, Video.class);
    }

    /**
     * The helper itself, for DAO work that must share the repositories' connection (and so their
     * transactions).
     */
    public DatabaseHelper getHelper() {
        return helper;
    }

    public AgendaRepository getAgendaRepository() {
        return agendaRepository;
    }

    public BaseRepository<AppEvent> getAppEventRepository() {
        return appEventRepository;
    }

    public AppRepository getAppRepository() {
        return appRepository;
    }

    public BaseRepository<Attendee> getAttendeeRepository() {
        return attendeeRepository;
    }

    public BaseRepository<Category> getCategoryRepository() {
        return categoryRepository;
    }

    public BaseRepository<Document> getDocumentRepository() {
        return documentRepository;
    }

    public ExhibitorRepository getExhibitorRepository() {
        return exhibitorRepository;
    }

    public BaseRepository<GenericItem> getGenericItemRepository() {
        return genericItemRepository;
    }

    public MapRepository getMapRepository() {
        return mapRepository;
    }

    public BaseRepository<MatchItem> getMatchItemRepository() {
        return matchItemRepository;
    }

    public BaseRepository<Message> getMessageRepository() {
        return messageRepository;
    }

    public BaseRepository<MessageThread> getMessageThreadRepository() {
        return messageThreadRepository;
    }

    public BaseRepository<Notification> getNotificationRepository() {
        return notificationRepository;
    }

    public NotificationStatusRepository getNotificationStatusRepository() {
        return notificationStatusRepository;
    }

    public BaseRepository<Page> getPageRepository() {
        return pageRepository;
    }

    public SectionRepository getSectionRepository() {
        return sectionRepository;
    }

    public BaseRepository<SocialMedia> getSocialMediaRepository() {
        return socialMediaRepository;
    }

    public BaseRepository<Speaker> getSpeakerRepository() {
        return speakerRepository;
    }

    public SponsorRepository getSponsorRepository() {
        return sponsorRepository;
    }

    public BaseRepository<Survey> getSurveyRepository() {
        return surveyRepository;
    }

    public Tag2EntityBaseRepository getTag2ExhibitorRepository() {
        return tag2ExhibitorRepository;
    }

    public BaseRepository<Video> getVideoRepository() {
        return videoRepository;
    }
}
