/*
 * Owns the app's local SQLite database through OrmLite: it opens the file whose name
 * ValrerenContext gives, builds the model tables when the file is new, and brings older files up
 * to DATABASE_VERSION one step at a time. On a new file, onCreate makes each listed table from the
 * current model classes plus one unique index. On an older file, onUpgrade replays one
 * hand-written SQL step for each version between the stored one and the current one. Both paths
 * have to end with the same schema, so a model change needs a new upgrade case, a bumped version
 * and matching onCreate and eraseTables lines. eraseTables empties the same tables without
 * dropping them, and close resets the two DAOs that the getters cache lazily.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Note;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.Tag2Page;
import com.valreren.app.model.Tag2Section;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.model.Tag2Video;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.User;
import com.valreren.app.model.Video;
import com.valreren.app.next.documents.DocumentFile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Extending OrmLiteSqliteOpenHelper supplies the connectionSource field used by eraseTables and
 * the getDao method the two getters call; Android's open helper decides whether onCreate or
 * onUpgrade runs when the database is first opened.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Cached DAO for Speaker rows; null until getSpeakerDao first runs, and null again after
     * close.
     */
    private Dao<Speaker, Integer> speakerDao = null;
    /**
     * Cached DAO for Section rows, with the same lifecycle as speakerDao.
     */
    private Dao<Section, Integer> sectionDao = null;

    /**
     * Stored in the database file and compared on open: a file at a lower version is passed to
     * onUpgrade with this as newVersion, so it has to equal the highest case in the upgrade
     * switch, which is 43. For example, a file at 41 runs steps 42 and 43 and is then stored as
     * 43. Raising it without adding a matching case gives the new version no schema change.
     */
    public static final int DATABASE_VERSION = 43;

    /**
     * The file name comes from ValrerenContext, so each name it returns opens a separate database
     * with its own version. R.raw.ormlite_config is OrmLite's precomputed table configuration and
     * has to list every model class used by the DAOs.
     */
    public DatabaseHelper(Context context) {
        // The null argument selects SQLite's default cursor factory.
        super(
                context,
                ValrerenContext.getInstance().databaseName(),
                null,
                DATABASE_VERSION,
                R.raw.ormlite_config
        );
    }

    /**
     * Shared by onCreate and the version 33 upgrade step, so new and upgraded databases get the
     * same index.
     */
    private void createUniqueIndexInAttendeeEventTable(SQLiteDatabase sqLiteDatabase) {
        // The index makes each (appEventId, attendeeId) pair unique, so a second insert of the
        // same attendee for the same event fails. The statement has no IF NOT EXISTS, so it throws
        // where the index already exists, and building it also fails on a table that already holds
        // a duplicate pair.
        String sql = "create unique index attendee_event_unique_key on " + "AttendeeEvent(appEventId,attendeeId);";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Runs once, when the database file does not yet exist, and builds each table straight from
     * the current model classes, so none of the onUpgrade steps apply to a fresh install; the
     * stored version then becomes DATABASE_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource){
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // Tables are created one after another; a SQLException from any of them jumps to the
            // catch, so the tables after it and the unique index are not created and the method
            // still returns normally.
            TableUtils.createTable(connectionSource, Speaker.class);
            TableUtils.createTable(connectionSource, Section.class);
            TableUtils.createTable(connectionSource, AgendaItem.class);
            TableUtils.createTable(connectionSource, Sponsor.class);
            TableUtils.createTable(connectionSource, Exhibitor.class);
            TableUtils.createTable(connectionSource, SocialMedia.class);
            TableUtils.createTable(connectionSource, Map.class);
            TableUtils.createTable(connectionSource, Page.class);
            TableUtils.createTable(connectionSource, Notification.class);
            TableUtils.createTable(connectionSource, NotificationStatus.class);
            TableUtils.createTable(connectionSource, AppEvent.class);
            TableUtils.createTable(connectionSource, Document.class);
            TableUtils.createTable(connectionSource, Video.class);
            TableUtils.createTable(connectionSource, App.class);
            TableUtils.createTable(connectionSource, Attendee.class);
            TableUtils.createTable(connectionSource, AttendeeEvent.class);
            TableUtils.createTable(connectionSource, Survey.class);
            TableUtils.createTable(connectionSource, Favourite.class);
            TableUtils.createTable(connectionSource, GenericItem.class);
            TableUtils.createTable(connectionSource, SurveyAnswer.class);
            TableUtils.createTable(connectionSource, MessageThread.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, Tag.class);

            TableUtils.createTable(connectionSource, Tag2.class);
            TableUtils.createTable(connectionSource, Tag2AgendaItem.class);
            TableUtils.createTable(connectionSource, Tag2Exhibitor.class);
            TableUtils.createTable(connectionSource, Tag2Map.class);
            TableUtils.createTable(connectionSource, Tag2Video.class);
            TableUtils.createTable(connectionSource, Tag2Page.class);
            TableUtils.createTable(connectionSource, Tag2Document.class);
            TableUtils.createTable(connectionSource, Tag2Section.class);
            TableUtils.createTable(connectionSource, Tag2GenericItem.class);
            TableUtils.createTable(connectionSource, Tag2Speaker.class);

            TableUtils.createTable(connectionSource, TagAttendee.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Communication.class);
            TableUtils.createTable(connectionSource, MatchItem.class);
            TableUtils.createTable(connectionSource, Note.class);
            TableUtils.createTable(connectionSource, DocumentFile.class);

            // The index is built only after AttendeeEvent exists, because it refers to that
            // table's columns.
            createUniqueIndexInAttendeeEventTable(sqLiteDatabase);
        } catch (SQLException e){
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
        }
    }

    /**
     * Called with the version stored in the file and with DATABASE_VERSION. Android's
     * SQLiteOpenHelper runs it inside one transaction and writes newVersion only after it returns,
     * so an uncaught exception from any step leaves the stored version as it was and the next open
     * starts again from oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Applies each version's step in ascending order, starting just above the stored version:
        // oldVersion 40 and newVersion 43 give i = 41, 42, 43. Later steps rely on the earlier
        // ones having run; step 21, for example, alters the category table that step 6 creates.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            // Every case ends with break, so exactly one step runs for each i; a version with no
            // case, such as 2 or anything above 43, does nothing. SQLite matches table names
            // case-insensitively, so AgendaItem, agendaItem and agendaitem below all refer to one
            // table.
            switch (i) {
                case 3:
                    // ALTER TABLE ADD COLUMN without a DEFAULT leaves the new column NULL in rows
                    // that already exist; the same holds for every added column below that has no
                    // DEFAULT clause.
                    sqLiteDatabase.execSQL("ALTER TABLE Attendee ADD COLUMN company TEXT");
                    break;

                case 4:
                    sqLiteDatabase.execSQL("ALTER TABLE Attendee ADD COLUMN customData TEXT");
                    break;

                case 5:
                    // With DEFAULT 0, App rows already stored read 0 in the new column rather than
                    // NULL.
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN hasLinkedinIntegration INTEGER DEFAULT 0");
                    break;

                // Category is created by hand as it was at version 6, since step 21 adds its color
                // column. Communication comes from the current model through OrmLite; if that
                // fails, the step is only logged and the loop still goes on to later versions.
                case 6:
                    try {
                        sqLiteDatabase.execSQL("CREATE TABLE `category` (`_id` VARCHAR, `appEventId` VARCHAR, `name` VARCHAR, PRIMARY KEY (`_id`))");
                        TableUtils.createTable(connectionSource, Communication.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;

                case 7:
                    sqLiteDatabase.execSQL("ALTER TABLE AppEvent ADD COLUMN hashtag TEXT");
                    break;

                case 8:
                    sqLiteDatabase.execSQL("ALTER TABLE Section ADD COLUMN iconUrl TEXT");
                    break;

                case 9:
                    // None of the three AgendaItem columns has a default, so rows stored before
                    // this step hold NULL in each of them until they are rewritten.
                    sqLiteDatabase.execSQL("ALTER TABLE AgendaItem ADD COLUMN hasQuestions SMALLINT");
                    sqLiteDatabase.execSQL("ALTER TABLE AgendaItem ADD COLUMN questionsDateFrom BIGINT");
                    sqLiteDatabase.execSQL("ALTER TABLE AgendaItem ADD COLUMN questionsDateTo BIGINT");
                    break;

                case 10:
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN hasTermOfUse INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN registrationNeedsEmailValidation INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN termOfUse TEXT");
                    break;

                case 11:
                    // Adds groupInCategories to Section with default 0, and a nullable categoryId
                    // to seven content tables, so rows already stored start with no category.
                    sqLiteDatabase.execSQL("ALTER TABLE Section ADD COLUMN groupInCategories INTEGER DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Speaker ADD COLUMN categoryId TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE Exhibitor ADD COLUMN categoryId TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE AgendaItem ADD COLUMN categoryId TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE Map ADD COLUMN categoryId TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE Page ADD COLUMN categoryId TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE Document ADD COLUMN categoryId TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE Video ADD COLUMN categoryId TEXT");
                    break;

                case 12:
                    // Builds the tag2 table and its first link table by hand; each link row ties
                    // one tag_id to one speaker_id within an appEventId and gets an autoincrement
                    // integer key.
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2` (" +
                                "`_id` VARCHAR, " +
                                "`appEventId` VARCHAR, " +
                                "`name` VARCHAR, " +
                                "`updatedAt` BIGINT , " +
                                "PRIMARY KEY (`_id`))"
                    );

                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2speaker` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`speaker_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    // The unique index over (appEventId, speaker_id, tag_id) rejects a second
                    // identical link, so one tag cannot be attached twice to one speaker in one
                    // event. Steps 13 to 20 repeat this table-plus-index pattern for agenda items,
                    // exhibitors, maps, videos, pages, documents, sections and generic items.
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_speaker_ids` ON `tag2speaker` (`appEventId`, `speaker_id`,`tag_id`)"
                    );
                    break;

                case 13:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2agendaitem` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`agendaitem_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_agendaitem_ids` ON `tag2agendaitem` (`appEventId`, `agendaitem_id`,`tag_id`)"
                    );
                    break;

                case 14:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2exhibitor` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`exhibitor_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_exhibitor_ids` ON `tag2exhibitor` (`appEventId`, `exhibitor_id`,`tag_id`)"
                    );
                    break;

                case 15:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2map` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`map_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_map_ids` ON `tag2map` (`appEventId`, `map_id`,`tag_id`)"
                    );
                    break;

                case 16:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2video` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`video_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_video_ids` ON `tag2video` (`appEventId`, `video_id`,`tag_id`)"
                    );
                    break;

                case 17:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2page` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`page_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_page_ids` ON `tag2page` (`appEventId`, `page_id`,`tag_id`)"
                    );
                    break;

                case 18:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2document` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`document_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_document_ids` ON `tag2document` (`appEventId`, `document_id`,`tag_id`)"
                    );
                    break;

                case 19:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2section` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`section_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_section_ids` ON `tag2section` (`appEventId`, `section_id`,`tag_id`)"
                    );
                    break;

                case 20:
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE `tag2genericitem` (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "`appEventId` VARCHAR, " +
                                "`generic_item_id` VARCHAR, " +
                                "`tag_id` VARCHAR)"
                    );
                    // The link column here is generic_item_id, with an underscore between the
                    // words, unlike the agendaitem_id form used in step 13.
                    sqLiteDatabase.execSQL(
                        "CREATE UNIQUE INDEX `unique_tag2_generic_item_ids` ON `tag2genericitem` (`appEventId`, `generic_item_id`,`tag_id`)"
                    );
                    // Besides the schema, step 20 changes app data: it reads the current user
                    // through the UserManager that ValrerenContext holds, sets its first-open flag
                    // and saves it, so code that checks that flag after this upgrade finds it set.
                    // This runs only when an upgrade passes through version 20.
                    UserManager userManager = ValrerenContext.getInstance().getUserManager();
                    User user = userManager.getUser();
                    user.setIsApplicationFirstOpen(true);
                    userManager.saveUser(user);
                    break;

                case 21:
                    sqLiteDatabase.execSQL("ALTER TABLE category ADD COLUMN color VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE agendaItem ADD COLUMN color VARCHAR");
                    break;

                case 22:
                    // hasRatings has no default, so speakers and agenda items stored before this
                    // step hold NULL there.
                    sqLiteDatabase.execSQL("ALTER TABLE speaker ADD COLUMN hasRatings SMALLINT");
                    sqLiteDatabase.execSQL("ALTER TABLE agendaitem ADD COLUMN hasRatings SMALLINT");
                    break;

                case 23:
                    // DEFAULT 1 means App rows stored before this step take the value 1 in the new
                    // column, unlike the 0 default used for most other flags.
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN usersAttendToEventWhenRegistering SMALLINT DEFAULT 1");
                    break;

                case 24:
                    sqLiteDatabase.execSQL("ALTER TABLE notification ADD COLUMN customData VARCHAR");
                    break;

                case 25:
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN showLabelsInCarousel SMALLINT DEFAULT 1");
                    break;

                case 26:
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN attendee_form_fields VARCHAR");
                    break;

                case 27:
                    sqLiteDatabase.execSQL("ALTER TABLE Attendee ADD COLUMN hasLogged SMALLINT DEFAULT 0");
                    break;
                case 28:
                    sqLiteDatabase.execSQL("ALTER TABLE Section ADD COLUMN icon_colored SMALLINT DEFAULT 0");
                    break;
                case 29:
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN hasAppPassword SMALLINT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Section ADD COLUMN empty_label VARCHAR");
                    break;
                case 30:
                    // Existing generic items all get position 0.
                    sqLiteDatabase.execSQL("ALTER TABLE genericitem ADD COLUMN position INTEGER DEFAULT 0");
                    break;
                case 31:
                    sqLiteDatabase.execSQL("ALTER TABLE genericitem ADD COLUMN address VARCHAR");
                    break;
                case 32:
                    // Step 32 makes three linked changes: an App flag that defaults to 1, a
                    // hand-built matchitem table keyed by a text _id, and two nullable text
                    // columns on attendee.
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN matchesEnabled SMALLINT DEFAULT 1");

                    sqLiteDatabase.execSQL(
                        "CREATE TABLE " +
                                "`matchitem` (" +
                                "`_id` VARCHAR , " +
                                "`name` VARCHAR , " +
                                "`position` INTEGER, "+
                                " `updatedAt` BIGINT , "+
                                "PRIMARY KEY (`_id`) )"
                    );

                    sqLiteDatabase.execSQL("ALTER TABLE attendee ADD COLUMN match_offer VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE attendee ADD COLUMN match_search VARCHAR");
                    break;
                case 33:
                    // Upgraded databases get the AttendeeEvent index here; if rows stored earlier
                    // already repeat an (appEventId, attendeeId) pair, the statement throws and
                    // the upgrade does not complete.
                    createUniqueIndexInAttendeeEventTable(sqLiteDatabase);
                    break;
                case 34:
                    // All three messaging permissions default to 1 for attendees already stored.
                    sqLiteDatabase.execSQL("ALTER TABLE attendee ADD COLUMN canContinueThreadInMessages SMALLINT DEFAULT 1");
                    sqLiteDatabase.execSQL("ALTER TABLE attendee ADD COLUMN canInitPrivateMessages SMALLINT DEFAULT 1");
                    sqLiteDatabase.execSQL("ALTER TABLE attendee ADD COLUMN canOtherUsersInitPrivateMessages SMALLINT DEFAULT 1");
                    break;
                case 35:
                    // Of the App columns added in step 35, supported_locales, default_locale,
                    // rating_number_stars, type_login and last_opened have no default and start as
                    // NULL on existing rows; each of the rest is a flag with an explicit 0 or 1.
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN supported_locales VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN default_locale VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN my_agenda_enabled SMALLINT DEFAULT 1");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN ask_for_event_code_on_launch SMALLINT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN rating_number_stars INTEGER");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN add_favorite_in_listings SMALLINT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN show_logged_filter_in_attendee SMALLINT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN speaker_questions_by_speaker SMALLINT DEFAULT 0");

                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN type_login VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN missing SMALLINT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN last_opened BIGINT");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN downloaded_by_code SMALLINT DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN data_from_code SMALLINT DEFAULT 0");
                    break;
                case 36:
                    // AppEvent gains event_id and app_id as nullable text columns.
                    sqLiteDatabase.execSQL("ALTER TABLE AppEvent ADD COLUMN event_id VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE AppEvent ADD COLUMN app_id VARCHAR");
                    break;

                case 37:
                    //Screen shot 1 & 2
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN screen_shot_1 VARCHAR");
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN screen_shot_2 VARCHAR");

                    //Search data
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN _search VARCHAR");
                    break;

                case 38:
                    // This flag goes on AppEvent rather than App and defaults to 0.
                    sqLiteDatabase.execSQL("ALTER TABLE AppEvent ADD COLUMN questions_to_speaker_with_voting SMALLINT DEFAULT 0");
                    break;

                case 39:
                    sqLiteDatabase.execSQL("ALTER TABLE Survey ADD COLUMN end_message VARCHAR");
                    break;
                case 40:
                    // Builds the Note table by hand, keyed by a text _id; entity_type and
                    // entity_id are plain text columns with no constraint tying them to another
                    // table. App also gains notes_enabled, which defaults to 0.
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE " +
                                "`Note` (" +
                                "`_id` VARCHAR, " +
                                "`content` VARCHAR, " +
                                "`entity_type` VARCHAR, " +
                                "`entity_id` VARCHAR, " +
                                "`user_id` VARCHAR, " +
                                "`position` INTEGER, "+
                                " `created_at` BIGINT, "+
                                "`updated_at` BIGINT , "+
                                "PRIMARY KEY (`_id`) )"
                    );
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN notes_enabled SMALLINT DEFAULT 0");
                    break;
                case 41:
                    // next_document_file is keyed by id rather than _id, and downloaded is 0 in
                    // any inserted row that does not set it.
                    sqLiteDatabase.execSQL(
                        "CREATE TABLE " +
                                "`next_document_file` (" +
                                "`id` VARCHAR, " +
                                "`url` VARCHAR," +
                                "`mime` VARCHAR, " +
                                "`extension` VARCHAR, " +
                                "`original_name` VARCHAR, " +
                                "`local_uri` VARCHAR, " +
                                "`downloaded` SMALLINT DEFAULT 0, " +
                                "PRIMARY KEY (`id`) )"
                    );
                    // The new App size column defaults to 0 for rows already stored.
                    sqLiteDatabase.execSQL("ALTER TABLE App ADD COLUMN comment_wall_document_max_size_bytes BIGINT DEFAULT 0");
                    break;
                case 42:
                    sqLiteDatabase.execSQL("ALTER TABLE agendaitem ADD COLUMN stream_html VARCHAR");
                    break;
                case 43:
                    // isRead defaults to 0, so every notification stored before this step starts
                    // with 0 in that column.
                    sqLiteDatabase.execSQL("ALTER TABLE Notification ADD COLUMN isRead SMALLINT DEFAULT 0");
                    break;
            }
        }
    }

    /**
     * Deletes every row from the same tables onCreate builds, in the same order, while keeping the
     * tables, their columns and the unique index; the stored version does not change. A model
     * added to onCreate needs a matching line here, or its rows survive the erase.
     */
    public void eraseTables(){
		try {
			// A SQLException from any clearTable stops the sequence at that table: tables cleared
			// before it stay empty, the ones after it keep their rows, and the exception is only
			// printed.
			TableUtils.clearTable(connectionSource, Speaker.class);
			TableUtils.clearTable(connectionSource, Section.class);
			TableUtils.clearTable(connectionSource, AgendaItem.class);
			TableUtils.clearTable(connectionSource, Sponsor.class);
			TableUtils.clearTable(connectionSource, Exhibitor.class);
			TableUtils.clearTable(connectionSource, SocialMedia.class);
			TableUtils.clearTable(connectionSource, Map.class);
			TableUtils.clearTable(connectionSource, Page.class);
			TableUtils.clearTable(connectionSource, Notification.class);
            TableUtils.clearTable(connectionSource, NotificationStatus.class);
			TableUtils.clearTable(connectionSource, AppEvent.class);
			TableUtils.clearTable(connectionSource, Document.class);
			
			TableUtils.clearTable(connectionSource, Video.class);

			TableUtils.clearTable(connectionSource, App.class);
			
			TableUtils.clearTable(connectionSource, Attendee.class);
			TableUtils.clearTable(connectionSource, AttendeeEvent.class);
			TableUtils.clearTable(connectionSource, Survey.class);
			TableUtils.clearTable(connectionSource, Favourite.class);
			TableUtils.clearTable(connectionSource, GenericItem.class);
			TableUtils.clearTable(connectionSource, SurveyAnswer.class);
			TableUtils.clearTable(connectionSource, MessageThread.class);
			TableUtils.clearTable(connectionSource, Message.class);
            TableUtils.clearTable(connectionSource, Tag.class);

            TableUtils.clearTable(connectionSource, Tag2.class);
            TableUtils.clearTable(connectionSource, Tag2AgendaItem.class);
            TableUtils.clearTable(connectionSource, Tag2Exhibitor.class);
            TableUtils.clearTable(connectionSource, Tag2Map.class);
            TableUtils.clearTable(connectionSource, Tag2Video.class);
            TableUtils.clearTable(connectionSource, Tag2Page.class);
            TableUtils.clearTable(connectionSource, Tag2Document.class);
            TableUtils.clearTable(connectionSource, Tag2Section.class);
            TableUtils.clearTable(connectionSource, Tag2GenericItem.class);
            TableUtils.clearTable(connectionSource, Tag2Speaker.class);

            TableUtils.clearTable(connectionSource, TagAttendee.class);
            TableUtils.clearTable(connectionSource, Category.class);
            TableUtils.clearTable(connectionSource, Communication.class);
            TableUtils.clearTable(connectionSource, MatchItem.class);
            TableUtils.clearTable(connectionSource, Note.class);
            TableUtils.clearTable(connectionSource, DocumentFile.class);

		} catch (SQLException e) {
            e.printStackTrace();
        }
	}

    /**
     * Drops the cached speaker and section DAOs together with the connection, so the next
     * getSpeakerDao or getSectionDao call after reopening fetches a new one.
     */
    @Override
    public void close() {
        super.close();
        speakerDao = null;
        sectionDao = null;
    }

    /**
     * Creates the Speaker DAO through OrmLite on the first call and returns the cached one after
     * that, until close sets it back to null. A failure in getDao propagates as SQLException and
     * leaves the field null, so the next call tries again.
     */
    public Dao<Speaker, Integer> getSpeakerDao() throws SQLException {
        if (speakerDao == null) {
            speakerDao = getDao(Speaker.class);
        }
        return speakerDao;
    }

    /**
     * Same lazy caching as getSpeakerDao, for Section.
     */
    public Dao<Section, Integer> getSectionDao() throws SQLException  {
        if (sectionDao == null) {
            sectionDao = getDao(Section.class);
        }
        return sectionDao;
    }
}
