/*
 * Downloads and installs an app into the shared application context. doAction first wipes the
 * context, preferences and token, then privateConfigTask fetches the private config over a plain
 * HTTP GET and loads it. That order matters, because appconfig reads the app name from that loaded
 * config. appconfig then posts device data through the OAuth client and does several things with
 * the reply: it upserts match items, builds and saves the theme config with fixed fallback colors,
 * and creates or updates the local App. For a public app without password and with a single event,
 * sync pulls the whole event and installs it inside a repository transaction. Finally the task
 * marks the install complete, resets the context again in global mode and records the app as
 * downloaded.
 */
package com.valreren.app.api;


import com.bumptech.glide.Glide;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppTask extends ApiTask {

	private String appName = null;
	private String code = null;

	public DownloadAppTask(ApiTaskListener listener, String appName) {
		super(listener);
		
		this.appName = appName;
		this.code = null;
	}

	@Override
	protected Integer getAction() {
		return 41;
	}

	/**
	 * Returns the App built from the public config, after its side effects on match items, theme
	 * config, the stored App and possibly the event list.
	 */
	App appconfig() {
		
		OAuth2Client client = valrerenContext.getApiManager().getClient();

		Token token = client.getGlobalAccessToken();

		String content = token.postResource(client, token, "/api/sync/app-config", valrerenContext.getApiManager().getValuePairs("device",valrerenContext.getDeviceData()));

		Gson gson = new Gson();
		AppConfParser parser = gson.fromJson(content, AppConfParser.class);
		
		// Match items are merged by id. A stored item is overwritten only when its updatedAt is
		// earlier than the incoming one, missing ones are created, and any stored item absent from
		// the reply is deleted. An empty list skips the deletion.
		if(parser.content != null && parser.content.match_items != null)
		{
			BaseRepository mRepositoryMatchItem = valrerenContext.getDatabaseManager().getMatchItemRepository();
			ArrayList<String> ids = new ArrayList<String>();		
			for(MatchItem matchItem: parser.content.match_items)
			{
				ids.add(matchItem.id);
				com.valreren.app.model.MatchItem match_item = new com.valreren.app.model.MatchItem();
				match_item.parseFromParse(matchItem);
				com.valreren.app.model.MatchItem dbMatchItem =  (com.valreren.app.model.MatchItem) mRepositoryMatchItem.findOneById(matchItem.id);
				if(dbMatchItem != null){
					if(dbMatchItem.updatedAt.compareTo(match_item.updatedAt) < 0)
					{					
						dbMatchItem.parseFromParse(matchItem);
						mRepositoryMatchItem.update(dbMatchItem);
					}			
				}else{
					mRepositoryMatchItem.create(match_item);
				}			
			}
			if(ids.size() > 0)
				mRepositoryMatchItem.deleteNotInIds(ids);
		}		
		App app = new App();
		app.populateFromParser(parser);		

		App localApp =  valrerenContext.getApp();
		PublicAppConfig config = new PublicAppConfig();

		// Each theme field falls back to a fixed color or to the UI color. With no colors sent,
		// the UI color is "#f39c12", and the menu selected and dashboard icon colors copy it.
		String theme_ui_color = (parser.content.theme_ui_color != null) ? parser.content.theme_ui_color : "#f39c12";
		config.theme_ui_color = theme_ui_color;
		
		// Inserts "C9" after the hash, so "#f39c12" becomes "#C9f39c12".
		config.final_color_8 = theme_ui_color.replace("#", "#C9");
		
		config.theme_menu_selected_color = (parser.content.theme_menu_selected_color != null) ? parser.content.theme_menu_selected_color : config.theme_ui_color;
		
		config.theme_menu_background_color = (parser.content.theme_menu_background_color != null) ? parser.content.theme_menu_background_color : "#4a4a4a";
		
		config.theme_menu_separators_color = (parser.content.theme_menu_separators_color != null) ? parser.content.theme_menu_separators_color : "#5e5e5e";
		
		config.theme_menu_text_color = (parser.content.theme_menu_text_color != null) ? parser.content.theme_menu_text_color : "#ffffff";
		
		config.theme_dashboard_icons_color = (parser.content.theme_dashboard_icons_color != null) ? parser.content.theme_dashboard_icons_color : config.theme_ui_color;
		
		
		String colorListHeaderHourBackground = "#f0f0f0";
		// One specific app name takes the UI color for hour headers; every other app keeps
		// "#f0f0f0".
		if(valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell"))
			colorListHeaderHourBackground = config.theme_ui_color;


		config.list_header_hour_background = colorListHeaderHourBackground;			

		config.theme_icons_background_color = (parser.content.theme_icons_background_color != null) ? parser.content.theme_icons_background_color : "#f2f2f2";
		
		config.theme_icons_text_color = (parser.content.theme_icons_text_color != null) ? parser.content.theme_icons_text_color : "#000000";		
		
		config.theme_icon_separator_color = (parser.content.theme_icon_separator_color != null) ? parser.content.theme_icon_separator_color : "#d9d9d9";		
		
		
		config.defaultLaguage = app.default_locale;
		config.supported_locales = parser.content.supported_locales;
		
		
		config.my_agenda_enabled = app.my_agenda_enabled;
		config.ask_for_event_code_on_launch = app.ask_for_event_code_on_launch;
		config.add_favorite_in_listings = app.add_favorite_in_listings;
		config.show_logged_filter_in_attendee = app.show_logged_filter_in_attendee;
		config.type_login = app.type_login;

		// Saving and then reloading makes the context hold the config just written.
		valrerenContext.saveLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME(), config);	
		valrerenContext.loadLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME());
	
        // Warms Glide's cache with the splash image so it is ready on first display.
        Glide.with(valrerenContext.getContext()).load(app.splash).preload();
		
		// On first install, an app without password and not multi-event gets its event list
		// fetched right away. Otherwise the app is only added to the downloaded list. An existing
		// app is rewritten only when equals reports a difference.
		if(localApp == null)
		{
			valrerenContext.createApp(app);
			if(!app.hasAppPassword && !app.multievent)
			{
				//Descargamos el evento
				eventSync();		
			}else
				valrerenContext.addAppDownloaded(valrerenContext.getPrivateAppConfig().getAPP_NAME());//Agrego a la preferencia cliente, el evento que descargo y no requiere sync.
		}
		else
		{
			if(!app.equals(localApp))
				valrerenContext.updateApp(app);
		}

		return app;
	}

	/**
	 * Stores the events listed by the server: new ones are created and known ones are refreshed
	 * only while not yet downloaded, so fully synced events keep their data.
	 */
	void eventSync()
	{
		
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		String content = token.postResource(client, token,"/api/event/",valrerenContext.getBasicData(null));
		EventsParser parser = new EventsParser(content);
		parser.parser();		
		BaseRepository mRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
		for (AppEvent event : parser.events) {
			AppEvent storedEvent = (AppEvent) mRepository.findOneById(event.id);
			if (storedEvent==null)
			{
				mRepository.create(event);				
			} else if ( !storedEvent.downloaded )
			{
				mRepository.update(event);
			}
		}
	}

	/**
	 * Fetches and loads the private config and returns the app name the server reports. The
	 * app-name query is used when appName is given, otherwise the container code query.
	 */
	String privateConfigTask(String API_URL_CONFIG,String code,String appName)
	{

		String private_app_name = null;

		HttpClient client = new DefaultHttpClient();
		try {

			String getURL = "";
			if(appName == null){
				getURL = API_URL_CONFIG.concat("/api/o/app-private-config?app-container-code=").concat(code);    
			}else{
				getURL = API_URL_CONFIG.concat("/api/o/app-private-config?app-name=").concat(appName);    
			}

			HttpGet get = new HttpGet(getURL);
			HttpResponse responseGet = client.execute(get); 
			HttpEntity resEntityGet = responseGet.getEntity(); 

			// Anything but HTTP 200 with a body is treated as an unknown app.
			if ( responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK && resEntityGet!=null)
			{
				String response = EntityUtils.toString(resEntityGet, "UTF-8");
				String CLIENT_ID,CLIENT_SECRET,APP_NAME,FLURRY_API_KEY,LINKEDIN_CLIENT_ID,LINKEDIN_CLIENT_SECRET;
				try
				{					
					// getString throws when a key is missing, so all seven keys must be present.
					// That includes has_linkedin_integration, whose value is read and discarded. A
					// missing key becomes ApiException.
					JSONObject object = new JSONObject(response);
					APP_NAME = object.getString("name");
					CLIENT_ID = object.getString("oauth_client_id");
					CLIENT_SECRET = object.getString("oauth_client_secret");
					FLURRY_API_KEY = object.getString("flurry_key_android");	
					@SuppressWarnings("unused")
					String hasLinkedinIntegration = object.getString("has_linkedin_integration");	
					LINKEDIN_CLIENT_ID = object.getString("linkedin_client_id");	
					LINKEDIN_CLIENT_SECRET = object.getString("linkedin_client_secret");
				}catch (JSONException e) {
					e.printStackTrace();
					throw new ApiException();
				}
				//saveInDatabase
				PrivateAppConfig privateAppConfig=new PrivateAppConfig();
				privateAppConfig.setCLIENT_ID(CLIENT_ID);
				privateAppConfig.setCLIENT_SECRET(CLIENT_SECRET);
				privateAppConfig.setFLURRY_API_KEY(FLURRY_API_KEY);
				privateAppConfig.setLINKEDIN_CLIENT_ID(LINKEDIN_CLIENT_ID);
				privateAppConfig.setLINKEDIN_CLIENT_SECRET(LINKEDIN_CLIENT_SECRET);
				privateAppConfig.setGCM_SENDER_ID("YOUR_GCM_SENDER_ID");
				privateAppConfig.setAPP_NAME(APP_NAME);
				// The config is stored under the name returned by the server, not the one
				// requested.
				valrerenContext.saveLocalPrivateAppConfig(APP_NAME, privateAppConfig);	
				valrerenContext.loadLocalPrivateAppConfig(APP_NAME);
				private_app_name = APP_NAME;
			} 
			else 
			{	
				throw new AppNotExistsApiException();
			}
		} 
		catch (Throwable t) {
			// Rethrows checked exceptions unchanged without declaring them
			throw sneakyThrow(t);
		} finally {
			// Releases the connection, also when the body was not read.
			client.getConnectionManager().shutdown();
		}
		return private_app_name;
	}

	/**
	 * Downloads one event's full data and installs it, replacing any stored copy.
	 */
	private void sync(AppEvent appEvent) 
	{
		ValrerenContext.setIsUpdating(true);
		try {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			BaseRepository mRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
			AppEvent dbEvent = (AppEvent) mRepository.findOneById(appEvent.id);
			setProgress(100, 1);
			// The sync reply is read as a stream through postResourceReader. The event is flagged
			// downloaded and keeps the previewCode of the event passed in.
			SyncParser2 parser2 = new SyncParser2(token.postResourceReader(client, token, String.format("/api/sync/sync/%s", appEvent.id),valrerenContext.getBasicData(appEvent)));
			parser2.content.data.event.downloaded = true;
			mRepository.beginTransaction();
			parser2.content.data.event.previewCode = appEvent.previewCode;
			// Uninstalling the old copy, creating the event and installing its content share one
			// transaction. If any step throws, setTransactionSuccessful is skipped before
			// endTransaction runs.
			try {
				if (dbEvent != null)
				{
					valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);// limpiamos el evento anterior
				}
				mRepository.create(parser2.content.data.event);
				// GENERACION DEL SYNCPARSER PARA INSTALLAPPEVENT
				SyncParser parser = new SyncParser();
				parser.content = parser2.content;
				valrerenContext.getAppEventManager().installAppEvent(parser,false,this);	
				mRepository.setTransactionSuccessful();
			} finally {
				mRepository.endTransaction();
			}
		} finally {
			// The updating flag is cleared whether the sync succeeds or throws.
			ValrerenContext.setIsUpdating(false);
		}
	}
	
	
	@Override
	protected Object doAction() {
		
		// In multi-app mode the parent app's data_from_code is copied to downloaded_by_code before
		// the context is cleared.
		if(!valrerenContext.isSingleApp()){
			//Guardo el valor de data_from_code en la db local.
			App parentApp = valrerenContext.getDatabaseManager().getAppRepository().findOneByName(this.appName);
			parentApp.downloaded_by_code = parentApp.data_from_code;
			valrerenContext.getDatabaseManager().getAppRepository().update(parentApp);
		}
		
		App app;
		AppPreferences conf = valrerenContext.getAppPref();
		// Clears preferences, context, token, private config, update checks, current event and
		// app, and leaves global mode off before the private config request.
		conf.reset();
		valrerenContext.doResetContext();
		valrerenContext.getApiManager().deleteToken();
		valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
		valrerenContext.resetCheckForUpdates();
		valrerenContext.setAppPref(conf);
		valrerenContext.setCurrentAppEvent(null);
		valrerenContext.setApp(null);
		valrerenContext.setGlobalMode(false);

		//Pido la configuracion privada con el app name
		String app_name = privateConfigTask(valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL"), code, this.appName);
		// The server's name replaces the requested one for the rest of the task.
		this.appName = app_name;
		
		// With a container code, the context is reset again in global mode. An app already
		// recorded as downloaded returns at once; otherwise global mode is switched off for it
		// before continuing.
		if (code!=null) {
			AppPreferences conf2 = valrerenContext.getAppPref();
			conf2.reset();
			valrerenContext.doResetContext();
			valrerenContext.getApiManager().deleteToken();
			valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
			valrerenContext.resetCheckForUpdates();
			valrerenContext.setAppPref(conf2);
			valrerenContext.setCurrentAppEvent(null);
			valrerenContext.setApp(null);
			
			valrerenContext.setGlobalMode(true);
			if(valrerenContext.isAppDownloaded(app_name))
			{
				return app_name; //TODO: tipar el retorne
			}else{
				//remover el last-global-session si no fue descargado el evento.
				valrerenContext.switchGlobalModeOff(app_name);
			}
		}
		
		//Descargo la configuracion publica
		app = this.appconfig();
		
		// A full sync runs only for a public, password-free, single-event app.
		if ((!app.privateApp) && (!app.hasAppPassword) && !valrerenContext.isMultiEvent())
			this.sync(valrerenContext.getCurrentAppEvent());
		
		AppPreferences conf2 = ValrerenContext.getInstance().getAppPref();
		// Marks the install finished and stamps the current database version before the final
		// reset.
		conf2.config.installed = true;
		conf2.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;
		conf2.save();
		
		valrerenContext.getAppPref().reset();
		valrerenContext.doResetContext();
		valrerenContext.getApiManager().deleteToken();
		valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
		valrerenContext.resetCheckForUpdates();
		valrerenContext.setAppPref(conf);
		valrerenContext.setCurrentAppEvent(null);
		valrerenContext.setApp(null);
		valrerenContext.setGlobalMode(true);
		// The downloaded list gets the name only once, even when the task runs again.
		if(!valrerenContext.isAppDownloaded(app_name))
		{
			valrerenContext.addAppDownloaded(app_name);
		}	

		return app_name; //TODO: tipar el retorne
	}

	/**
	 * The cast to T is unchecked and erased, so the original throwable propagates as is. The
	 * RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler sees
	 * the path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
