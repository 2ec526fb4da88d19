/*
 * Shows one notification, looked up by the id the base detail fragment supplies, as a header with
 * its title and send date above its description. If the notification's custom data names a linked
 * object type and id, one extra widget shows that object, or a tappable row for a voting track.
 * onCreateView loads the notification into the field that getObjectTitle and onStart read later;
 * if the lookup finds nothing, the host activity is finished and the field stays null. Each time
 * the fragment starts, an unread notification is marked read: through a network request when the
 * user is logged in, otherwise through a local status row.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valreren.app.R;
import com.valreren.app.helpers.ErrorLog;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.notification.MarkAsReadRequest;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.oauth.Token;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Detail screen for the notifications section; valrerenContext, getObjectId and the populate
 * helpers used below are inherited from ValrerenDetailFragment.
 */
public class NotificationDetailFragment extends ValrerenDetailFragment {

    /**
     * Header view, found and filled in onCreateView.
     */
    View headerPart;
    View descriptionContainer;

    /**
     * Set in onCreateView from the local repository; stays null when no notification matches the
     * id, which onStart checks before marking it read.
     */
    Notification notification;

    @Override
    protected String getObjectTitle() {
        // Reads the field loaded in onCreateView, so it gives a title only after a successful
        // lookup.
        return notification.title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_notification, container, false);

        // The id comes from the base fragment, and the notification is read from the local
        // database rather than fetched from the server.
        String objectId = getObjectId();
        this.notification = valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(objectId);

        // No matching notification: the activity is closed and the freshly inflated, empty view is
        // still returned so the framework gets a view; onStart then skips marking because the
        // field is null.
        if (notification == null) {
            getActivity().finish();
            return view;
        }

        getActivity().setTitle(notification.title);

        headerPart = view.findViewById(R.id.headerPart);

        // The send date is shown as month name, day, year and a 24-hour time, for example "March
        // 05, 2024 14:30" written as HH:mm, which runs from 00 to 23.
        String sentDate = DateHelper.formatDate(getActivity(), notification.dateSend, "MMMM dd, y HH:mm", false);
        // The header layout used here takes a title and a second line, here the formatted send
        // date.
        PartUtil.populatePartDetailHeaderType2(headerPart, notification.title, sentDate);

        descriptionContainer = view.findViewById(R.id.descriptionContainer);
        // A null label leaves only the description text in this part.
        PartUtil.populatePartDetailLabelAndTextType1(descriptionContainer, null, notification.description);

        // Null custom data means the notification links to nothing, so only the header and
        // description are shown.
        Notification.CustomData customData = notification.getCustomDataObject();

        if (customData != null) {

            final String object_type = customData.object_type;
            final String object_id = customData.object_id;

            // Both the type and the id must be non-null and non-empty, because every branch below
            // needs the id for a lookup.
            if (object_type != null && !object_type.equals("")
                    && object_id != null && !object_id.equals("")) {

                // These are separate ifs and not an else-if chain, but each compares the same
                // string with a different exact, case-sensitive value, so at most one branch runs;
                // for example type "agenda" with id "42" looks up agenda item "42" and, if it
                // exists, shows it in the agenda widget. A lookup that finds nothing leaves that
                // widget as the layout declares it.
                if (object_type.equals("speakers")) {

                    Speaker speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(object_id);

                    if (speaker != null) {
                        View speakersWidget = view.findViewById(R.id.widget_speakers);
                        // The double-brace initializer builds a one-element list in an anonymous
                        // ArrayList subclass; speaker is effectively final, so the inner block can
                        // capture it.
                        populateSpeakers(getActivity(), speakersWidget, container, new ArrayList<Speaker>() {{ add(speaker); }}, false);
                    }
                }

                if (object_type.equals("agenda")) {

                    AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(object_id);

                    if (agendaItem != null) {
                        View agendasWidget = view.findViewById(R.id.widget_agendas);
                        populateAgendas(getActivity(), agendasWidget, container, new ArrayList<AgendaItem>() {{ add(agendaItem); }}, false);
                    }
                }

                if (object_type.equals("sponsors")) {

                    Sponsor sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(object_id);

                    if (sponsor != null) {
                        View sponsorsWidget = view.findViewById(R.id.widget_sponsors);
                        populateSponsors(getActivity(), sponsorsWidget, container, new ArrayList<Sponsor>() {{ add(sponsor); }}, false);
                    }
                }

                // This type key is singular, unlike most of the others.
                if (object_type.equals("exhibitor")) {

                    Exhibitor exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(object_id);

                    if (exhibitor != null) {
                        View exhibitorsWidget = view.findViewById(R.id.widget_exhibitors);
                        populateExhibitors(getActivity(), exhibitorsWidget, container, new ArrayList<Exhibitor>() {{ add(exhibitor); }}, false);
                    }
                }

                if (object_type.equals("documentation")) {

                    Document document = valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(object_id);

                    if (document != null) {
                        View documentsWidget = view.findViewById(R.id.widget_documents);
                        populateDocuments(getActivity(), documentsWidget, container, new ArrayList<Document>() {{ add(document); }}, false);
                    }
                }

                if (object_type.equals("videos")) {

                    Video video = valrerenContext.getDatabaseManager().getVideoRepository().findOneById(object_id);

                    if (video != null) {
                        View videosWidget = view.findViewById(R.id.widget_videos);
                        populateVideos(getActivity(), videosWidget, container, new ArrayList<Video>() {{ add(video); }}, false);
                    }
                }

                // The key contains a space, so "social_media" would not match.
                if (object_type.equals("social media")) {

                    SocialMedia socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(object_id);

                    if (socialMedia != null) {
                        View socialMediaWidget = view.findViewById(R.id.widget_social_media);
                        populateSocialMedia(getActivity(), socialMediaWidget, container, new ArrayList<SocialMedia>() {{ add(socialMedia); }}, false);
                    }
                }

                if (object_type.equals("maps")) {

                    Map map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(object_id);

                    if (map != null) {
                        View mapsWidget = view.findViewById(R.id.widget_maps);
                        populateMaps(getActivity(), mapsWidget, container, new ArrayList<Map>() {{ add(map); }}, false);
                    }
                }

                if (object_type.equals("info")) {

                    Page page = valrerenContext.getDatabaseManager().getPageRepository().findOneById(object_id);

                    if (page != null) {
                        View pagesWidget = view.findViewById(R.id.widget_pages);
                        populatePages(getActivity(), pagesWidget, container, new ArrayList<Page>() {{ add(page); }}, false);
                    }
                }

                if (object_type.equals("surveys")) {

                    Survey survey = valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(object_id);

                    if (survey != null) {
                        View surveyWidget = view.findViewById(R.id.widget_surveys);
                        populateSurveys(getActivity(), surveyWidget, container, new ArrayList<Survey>() {{ add(survey); }}, false);
                    }
                }

                if (object_type.equals("generic_section")) {

                    GenericItem genericItem = valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(object_id);

                    if (genericItem != null) {
                        View genericSectionWidget = view.findViewById(R.id.widget_generic_item);
                        populateGenericItems(getActivity(), genericSectionWidget, container, new ArrayList<GenericItem>() {{ add(genericItem); }}, false);
                    }
                }

                // Voting tracks are not stored by their own id; they are found through the section
                // or agenda item that carries them, scoped to the current event.
                if (object_type.equals("voting_track")) {

                    // Without a current event there is no event id for the lookups, so no voting
                    // track row is shown.
                    if (valrerenContext.getCurrentAppEvent() != null) {

                        String votingTrackUrl = null;
                        String votingTrackName = null;

                        // First source: the section bound to this voting track within the current
                        // event.
                        String sectionId = valrerenContext.getDatabaseManager().getSectionRepository().findSectionIdByVotingTrack(valrerenContext.getCurrentAppEvent().id, object_id);

                        if (sectionId != null) {
                            Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
                            // Url and name are taken together from the same section data, so a
                            // missing url also means the agenda fallback below is tried.
                            if (section != null && section.getVotingTrackData() != null) {
                                votingTrackUrl = section.getVotingTrackData().url;
                                votingTrackName = section.getVotingTrackData().name;
                            }
                        }

                        // Fall back to the agenda item that carries this voting track
                        if (votingTrackUrl == null) {
                            AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findAgendaItemByVotingTrack(valrerenContext.getCurrentAppEvent().id, object_id);

                            // The agenda item is used only if it has a voting track attached.
                            if (agendaItem != null && agendaItem.getVotingTrack() != null) {
                                votingTrackUrl = agendaItem.getVotingTrack().getUrl();
                                votingTrackName = agendaItem.getVotingTrack().getName();
                            }
                        }

                        // The url alone decides whether the row appears; without it there is
                        // nothing to open.
                        if (votingTrackUrl != null) {

                            View votingTrackWidget = view.findViewById(R.id.widget_voting_track);

                            LinearLayout votingTrackItems = (LinearLayout) votingTrackWidget.findViewById(R.id.voting_track_items);

                            // Inflated with the container's layout params but not attached to it;
                            // it is added to the voting track list below instead.
                            View item = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);

                            ((TextView) item.findViewById(R.id.title)).setText(votingTrackName);
                            // Voting track rows have no subtitle, so the line is hidden instead of
                            // left empty.
                            item.findViewById(R.id.subtitle).setVisibility(View.GONE);

                            ImageView votingTrackIcon = (ImageView) item.findViewById(R.id.image);
                            votingTrackIcon.setImageResource(R.drawable.voting_track_type_default);
                            // The default icon is tinted with the theme colour; Color.parseColor
                            // throws IllegalArgumentException if that string is not a colour it
                            // can parse.
                            Tools.applyColor(votingTrackIcon, Color.parseColor(ColorFaker.get_theme_ui_color()));

                            // votingTrackUrl is assigned more than once, so it is not effectively
                            // final and the click listener cannot capture it; this final copy can
                            // be captured.
                            final String finalVotingTrackUrl = votingTrackUrl;

                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The extras are passed under literal key strings, which must
                                    // match the keys the receiving activity reads: the page url
                                    // and a false flag for the drawer.
                                    Intent intent = new Intent(getActivity(), VotingTrackActivity.class);
                                    intent.putExtra("com.valreren.app.activity.base.WebActivity.URL", finalVotingTrackUrl);
                                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                                    startActivity(intent);
                                }
                            });

                            votingTrackItems.addView(item);
                        }
                    }
                }
            }
        }

        // The same view is returned whether or not any linked-object widget was filled.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once for a single view, for example when the user comes back
        // to the screen, so marking is attempted each time; markNotificationAsRead returns early
        // once the notification manager reports it read.
        if (notification != null)
            markNotificationAsRead(notification);
    }

    /**
     * Already read: nothing happens. Logged in: a request carrying this one id and the global
     * access token is queued, and only its success callback changes the stored read flag. Not
     * logged in: the read state is written at once to a local NotificationStatus row.
     */
    private void markNotificationAsRead(Notification n) {
        if (!valrerenContext.getNotificationManager().isRead(n)) {
            if (userIsLogged()) {
                try {

                    // The request lives on the application-wide queue, so it can finish after this
                    // fragment is gone. The callbacks only touch n and valrerenContext.
                    RequestManager requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
                    // Getting the client or token can throw ApiException or IOException; the catch
                    // below logs these, and no request is sent.
                    Token accessToken = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
                    // The request takes a list of ids; this screen always sends exactly one.
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(n.id);

                    MarkAsReadRequest request = new MarkAsReadRequest(
                            valrerenContext.getAppPref().getApiUrl(),
                            accessToken.getAccessToken(),
                            ids,
                            new Response.Listener<ResponseInterface>() {
                                @Override
                                public void onResponse(ResponseInterface response) {
                                    try {
                                        // The flag is set in memory before saving; a SQLException
                                        // is only printed, so the object stays marked read even
                                        // when the save fails.
                                        n.setRead(true);
                                        DatabaseHelper.getInstance(valrerenContext.getContext(), UiUtils.getDatabaseName()).getDao(Notification.class).update(n);
                                        valrerenContext.getDatabaseManager().getNotificationRepository().update(n);
                                    } catch (SQLException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Only logged: nothing changes locally, so the notification
                                    // stays unread as far as this call goes.
                                    ErrorLog.logError("error marking notification as read");
                                }
                            });

                    // Queuing returns at once; the callbacks above run later, when the response
                    // arrives.
                    requestManager.addToRequestQueue(request);
                } catch (ApiException | IOException exception) {
                    ErrorLog.logException(exception);
                }
            } else {

                // Not logged in: keep the read state locally
                NotificationStatusRepository notificationStatusRepository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();
                // Lookup by notification id: a missing row is created and an existing one is
                // updated, so this path leaves a single status row for the notification.
                NotificationStatus notificationStatus = notificationStatusRepository.findOneByNotificationId(n.id);

                if (notificationStatus == null) {
                    notificationStatus = new NotificationStatus();
                    notificationStatus.notificationId = n.id;
                    notificationStatus.read = true;
                    notificationStatusRepository.create(notificationStatus);
                } else {
                    notificationStatus.notificationId = n.id;
                    notificationStatus.read = true;
                    notificationStatusRepository.update(notificationStatus);
                }
            }
        }

    }

    /**
     * The logged-in flag of the current user decides between the server path and the local path in
     * markNotificationAsRead.
     */
    private boolean userIsLogged() {
        return valrerenContext.getUserManager().getUser().getLogged();
    }

    @Override
    protected String getSectionType() {
        // Section key that this fragment reports to the base detail fragment.
        return "notifications";
    }
}
