package com.valreren.app.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.valreren.app.BuildConfig;
import com.valreren.app.R;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shared state of the running app, one per process: the configuration (manifest meta-data, saved
 * preferences, private and public config of the current app), the current app and event, and the
 * managers. Per-app state is dropped by doResetContext; "global mode" means no app is open (the
 * container's code entry). Everything is saved as JSON in the "valreren" shared preferences.
 */
public class ValrerenContext {

    private static final String PREFERENCES = "valreren";
    private static final String APPS_DOWNLOADED = "apps_downloaded";
    private static final String CNF_PREFIX = "com.valreren.app.CNF_";
    private static final long UPDATE_CHECK_INTERVAL = 5 * 60 * 1000;

    private static ValrerenContext instance;
    private static volatile boolean isUpdating;

    private final Context context;
    private final Gson gson = new Gson();
    private Bundle metaData;
    private AppPreferences appPref;
    private PrivateAppConfig privateAppConfig = new PrivateAppConfig();
    private PublicAppConfig publicAppConfig;
    private App app;
    private AppEvent currentAppEvent;
    private boolean globalMode = true;
    private Locale originalLocale;
    private PrettyTime prettyTime;
    private final HashMap<String, Long> lastUpdateChecks = new HashMap<>();
    private volatile boolean updateAvailable;
    private volatile int nbUnReadComments;

    private DatabaseManager databaseManager;
    private SectionManager sectionManager;
    private ManagerTask managerTask;
    private ApiManager apiManager;
    private UserManager userManager;
    private AppEventManager appEventManager;
    private NotificationManager notificationManager;
    private SurveyManager surveyManager;
    private MessageThreadManager messageThreadManager;
    private TagManager tagManager;
    private PhotoManager photoManager;
    private DocumentManager documentManager;

    private ValrerenContext(Context context) {
        this.context = context;
    }

    /**
     * Creates the context for this application on first call (and again for a new application
     * object), then opens the database so its full schema exists before any other reader.
     */
    public static synchronized ValrerenContext getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ValrerenContext(appContext);
            instance.getDatabaseManager();
        }
        return instance;
    }

    public static ValrerenContext getInstance() {
        return instance;
    }

    public static void setIsUpdating(boolean updating) {
        isUpdating = updating;
    }

    public Context getContext() {
        return context;
    }

    // Saved values

    /**
     * Saves value as JSON under key; null removes the key.
     */
    public void store(String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        editor.apply();
    }

    /**
     * The value saved under key, or null.
     */
    public <T> T restore(String key, Class<T> type) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private boolean isStored(String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).contains(key);
    }

    public AppPreferences getAppPref() {
        if (appPref == null) {
            appPref = restore(AppPreferences.PREFERENCE_KEY, AppPreferences.class);
            if (appPref == null) {
                appPref = new AppPreferences();
            }
        }
        return appPref;
    }

    public void setAppPref(AppPreferences appPref) {
        this.appPref = appPref;
    }

    // Build configuration (manifest meta-data)

    private Bundle getMetaData() {
        if (metaData == null) {
            try {
                metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Tools.logExceptionMessage(e);
            }
            if (metaData == null) {
                metaData = new Bundle();
            }
        }
        return metaData;
    }

    /**
     * The meta-data value of key, "" when absent.
     */
    public String getConfigString(String key) {
        Object value = getMetaData().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The meta-data flag of key, false when absent. A "com.valreren.app.CNF_X" key is first read
     * from the saved public config of the current app (its field x), when it has one.
     */
    public boolean getConfigBoolean(String key) {
        if (key.startsWith(CNF_PREFIX) && publicAppConfig != null) {
            try {
                Object value = PublicAppConfig.class
                        .getField(key.substring(CNF_PREFIX.length()).toLowerCase(Locale.US)).get(publicAppConfig);
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
            } catch (ReflectiveOperationException e) {
                Tools.logMessage("no public config flag for " + key);
            }
        }
        Object value = getMetaData().get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public boolean isDebugMode() {
        return getAppPref().config.global.debug;
    }

    /**
     * A single-app build opens the app named by LOAD_APP_NAME; the container build leaves it "".
     */
    public boolean isSingleApp() {
        return !getConfigString("com.valreren.app.LOAD_APP_NAME").equals("");
    }

    public boolean isContainerPrivate() {
        return "containerPrivate".equals(BuildConfig.FLAVOR);
    }

    public boolean isGlobalMode() {
        return globalMode;
    }

    public void setGlobalMode(boolean globalMode) {
        this.globalMode = globalMode;
    }

    public void setOriginalLocale(Locale locale) {
        this.originalLocale = locale;
        this.prettyTime = null;
    }

    public PrettyTime getPrettyTime() {
        if (prettyTime == null) {
            prettyTime = new PrettyTime(originalLocale != null ? originalLocale : Locale.getDefault());
        }
        return prettyTime;
    }

    // App session

    /**
     * Opens the session of appCode (an app name): per-app state is dropped, then its saved
     * configs and stored App become current.
     */
    public void switchGlobalModeOff(String appCode) {
        globalMode = false;
        doResetContext();
        privateAppConfig = new PrivateAppConfig();
        privateAppConfig.setAPP_NAME(appCode);
        if (existsLocalPrivateConfig(appCode)) {
            loadLocalPrivateAppConfig(appCode);
        }
        openApp(appCode);
    }

    /**
     * Makes the saved public config and the stored App of appName current (none for null).
     */
    private void openApp(String appName) {
        publicAppConfig = null;
        app = null;
        if (appName != null) {
            loadLocalPublicAppConfig(appName);
            app = getDatabaseManager().getAppRepository().findOneByName(appName);
        }
    }

    /**
     * Back to the container: no app is open.
     */
    public void switchGlobalModeOn() {
        globalMode = true;
        doResetContext();
        privateAppConfig = new PrivateAppConfig();
    }

    /**
     * Drops the state of the current app: app, event, public config, update checks and the
     * per-app managers (the database, sections and task queue are shared).
     */
    public void doResetContext() {
        app = null;
        currentAppEvent = null;
        publicAppConfig = null;
        updateAvailable = false;
        nbUnReadComments = 0;
        apiManager = null;
        userManager = null;
        appEventManager = null;
        notificationManager = null;
        surveyManager = null;
        messageThreadManager = null;
        tagManager = null;
        photoManager = null;
        documentManager = null;
    }

    public PrivateAppConfig getPrivateAppConfig() {
        return privateAppConfig;
    }

    /**
     * Makes config current together with the public config and stored App of the app it names
     * (an empty config closes the app).
     */
    public void setPrivateAppConfig(PrivateAppConfig privateAppConfig) {
        this.privateAppConfig = (privateAppConfig != null) ? privateAppConfig : new PrivateAppConfig();
        openApp(this.privateAppConfig.getAPP_NAME());
    }

    public PublicAppConfig getPublicAppConfig() {
        return publicAppConfig;
    }

    public boolean existsLocalPrivateConfig(String appCode) {
        return isStored("private_config_" + appCode);
    }

    public boolean existsLocalPublicConfig(String appCode) {
        return isStored("public_config_" + appCode);
    }

    public void saveLocalPrivateAppConfig(String appName, PrivateAppConfig config) {
        store("private_config_" + appName, config);
    }

    public void saveLocalPublicAppConfig(String appName, PublicAppConfig config) {
        store("public_config_" + appName, config);
    }

    /**
     * Makes the saved private config of appName current; it is also kept in the session
     * preferences (saved with them), so a relaunch finds it there.
     */
    public void loadLocalPrivateAppConfig(String appName) {
        PrivateAppConfig config = restore("private_config_" + appName, PrivateAppConfig.class);
        privateAppConfig = (config != null) ? config : new PrivateAppConfig();
        getAppPref().config.privateConfig = privateAppConfig;
    }

    /**
     * Makes the saved public config of appName current; its default language becomes the
     * fallback language.
     */
    public void loadLocalPublicAppConfig(String appName) {
        publicAppConfig = restore("public_config_" + appName, PublicAppConfig.class);
        if (publicAppConfig != null && publicAppConfig.defaultLaguage != null) {
            getAppPref().config.global.defaultLaguage = publicAppConfig.defaultLaguage;
        }
    }

    public boolean isAppDownloaded(String appName) {
        String[] apps = restore(APPS_DOWNLOADED, String[].class);
        return apps != null && Arrays.asList(apps).contains(appName);
    }

    public void addAppDownloaded(String appName) {
        String[] apps = restore(APPS_DOWNLOADED, String[].class);
        List<String> list = new ArrayList<>(apps != null ? Arrays.asList(apps) : new ArrayList<String>());
        list.add(appName);
        store(APPS_DOWNLOADED, list);
    }

    /**
     * The current app, or null when none is open.
     */
    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    /**
     * Stores a fetched app (over its stored row, if any) and makes it current.
     */
    public void createApp(App app) {
        updateApp(app);
    }

    /**
     * Stores a fetched app over its stored row, keeping that row's local flags, and makes it
     * current.
     */
    public void updateApp(App app) {
        AppRepository repository = getDatabaseManager().getAppRepository();
        App stored = repository.findOneById(app.id);
        if (stored == null) {
            repository.create(app);
        } else {
            app.downloaded_by_code = stored.downloaded_by_code;
            app.data_from_code = stored.data_from_code;
            repository.update(app);
        }
        this.app = app;
    }

    public boolean isMultiEvent() {
        return getApp() != null && getApp().multievent;
    }

    /**
     * Colour of the store buttons: the app's UI colour, or the default theme colour.
     */
    public String getAppButtonColor() {
        return (publicAppConfig != null && publicAppConfig.theme_ui_color != null) ? publicAppConfig.theme_ui_color : "#f39c12";
    }

    /**
     * The current event. A single-event app resolves it from its stored events on first use.
     */
    public AppEvent getCurrentAppEvent() {
        if (currentAppEvent == null && getApp() != null && !isMultiEvent()) {
            currentAppEvent = getAppEventManager().findSingleAppEvent(getApp());
        }
        return currentAppEvent;
    }

    public void setCurrentAppEvent(AppEvent currentAppEvent) {
        this.currentAppEvent = currentAppEvent;
    }

    public boolean isForceChangePassword() {
        return getUserManager().getUser().logged && getUserManager().getUser().forceChangePassword;
    }

    public boolean hasPrivateSections() {
        AppEvent appEvent = getCurrentAppEvent();
        if (appEvent != null) {
            for (Section section : getDatabaseManager().getSectionRepository().getAll(appEvent.id)) {
                if (!section.isPublic) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getNbUnReadComments() {
        return nbUnReadComments;
    }

    // Requests

    public String getDeviceData() {
        HashMap<String, String> device = new LinkedHashMap<>();
        device.put("platform", "android");
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        device.put("app_version", BuildConfig.VERSION_NAME);
        device.put("language", Locale.getDefault().getLanguage());
        return gson.toJson(device);
    }

    /**
     * Parameters sent with every API call: the device, the language, the app and, when given,
     * the event.
     */
    public List<NameValuePair> getBasicData(AppEvent appEvent) {
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("device", getDeviceData()));
        data.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
        if (privateAppConfig.getAPP_NAME() != null) {
            data.add(new BasicNameValuePair("app_name", privateAppConfig.getAPP_NAME()));
        }
        if (appEvent != null) {
            data.add(new BasicNameValuePair("event_id", appEvent.id));
        }
        return data;
    }

    // Update check

    public void resetCheckForUpdates(String eventId) {
        lastUpdateChecks.remove(eventId);
    }

    public void resetCheckForUpdates() {
        lastUpdateChecks.clear();
        updateAvailable = false;
    }

    /**
     * In the background, asks the server whether the current event changed and refreshes the
     * badge counts (new comments, unread notifications and messages); posts SynCheckEvent at the
     * end in every case. Runs at most once every five minutes per event unless reset.
     */
    public void checkForUpdate() {
        final AppEvent appEvent = getCurrentAppEvent();
        Long lastCheck = (appEvent != null) ? lastUpdateChecks.get(appEvent.id) : null;
        if (appEvent == null || isUpdating || (lastCheck != null && System.currentTimeMillis() - lastCheck < UPDATE_CHECK_INTERVAL)) {
            ValrerenApplication.bus.post(new SynCheckEvent());
            return;
        }
        lastUpdateChecks.put(appEvent.id, System.currentTimeMillis());
        final AppEventManager eventManager = getAppEventManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateAvailable = eventManager.isUpdateAvailable(appEvent);
                    nbUnReadComments = eventManager.countNewComments(appEvent);
                    ValrerenApplication.bus.post(new NewCommentsEvent(nbUnReadComments));
                    ValrerenApplication.bus.post(new SynCheckNotificationEvent(getNotificationManager().getNotificationsNotReadNb()));
                    ValrerenApplication.bus.post(new LoadMessagesThreadEvent(getMessageThreadManager().getMessagesNotReadNb()));
                } catch (Exception e) {
                    Tools.logExceptionMessage(e);
                } finally {
                    ValrerenApplication.bus.post(new SynCheckEvent());
                }
            }
        }).start();
    }

    public boolean canShowUpdateAvailable() {
        return updateAvailable && !isUpdating;
    }

    /**
     * Offers the update found by checkForUpdate (once). Accepting it syncs the current event again
     * in the background and then restarts the app from the splash screen.
     */
    public void showUpdateDialog(final Activity activity) {
        updateAvailable = false;
        final AppEvent appEvent = getCurrentAppEvent();
        final AppEventManager eventManager = getAppEventManager();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_available)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    eventManager.updateAppEvent(appEvent);
                                    Intent intent = new Intent(context, SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    Tools.logExceptionMessage(e);
                                }
                            }
                        }).start();
                    }
                })
                .show();
    }

    // Shared parts

    public String databaseName() {
        return "valreren.db";
    }

    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context);
        }
        return databaseManager;
    }

    public SectionManager getSectionManager() {
        if (sectionManager == null) {
            sectionManager = new SectionManager(context, getDatabaseManager().getSectionRepository());
        }
        return sectionManager;
    }

    public ManagerTask getManagerTask() {
        if (managerTask == null) {
            managerTask = new ManagerTask();
        }
        return managerTask;
    }

    public ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager(context);
        }
        return apiManager;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(context);
        }
        return userManager;
    }

    public AppEventManager getAppEventManager() {
        if (appEventManager == null) {
            appEventManager = new AppEventManager(context);
        }
        return appEventManager;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManager(context);
        }
        return notificationManager;
    }

    public SurveyManager getSurveyManager() {
        if (surveyManager == null) {
            surveyManager = new SurveyManager(context);
        }
        return surveyManager;
    }

    public MessageThreadManager getMessageThreadManager() {
        if (messageThreadManager == null) {
            messageThreadManager = new MessageThreadManager(context);
        }
        return messageThreadManager;
    }

    public TagManager getTagManager() {
        if (tagManager == null) {
            tagManager = new TagManager();
        }
        return tagManager;
    }

    public PhotoManager getPhotoManager() {
        if (photoManager == null) {
            photoManager = new PhotoManager(context);
        }
        return photoManager;
    }

    public DocumentManager getDocumentManager() {
        if (documentManager == null) {
            documentManager = new DocumentManager(context);
        }
        return documentManager;
    }
}
