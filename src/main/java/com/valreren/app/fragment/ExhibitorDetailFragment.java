/*
 * Detail screen for one exhibitor, read from the local database by the fragment's object id.
 * onCreateView inflates the layout and loads the record, so the title getter has a value early.
 * Each onResume rebuilds the whole screen through drawExhibitor and, when notes are active, shows
 * a preview of the first note. When the device is online, it then queues a detail request. If the
 * reply differs from the local record, the reply is written to the database and the screen is
 * drawn again. drawExhibitor reads the record afresh on every call, so each redraw shows the
 * stored row.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.exhibitor.ExhibitorDetailRequest;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.next.exhibitor.response.ExhibitorResponseItem;
import com.valreren.app.oauth.Token;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ExhibitorDetailFragment extends ValrerenDetailFragment {

    Exhibitor exhibitor;
    View headerPart;
    ViewGroup description;

    public ExhibitorDetailFragment() {


    }

    /**
     * Called from onResume and again from the network reply, so each section it fills is cleared
     * first and repeated calls do not stack children.
     */
    private void drawExhibitor(View view) {
        String objectId = getObjectId();
        exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(objectId);
        getActivity().setTitle(exhibitor.name);

        ImageView photo =(ImageView) view.findViewById(R.id.photo);
        new ImageDownloader().download(exhibitor.getPhotoObject().detailMedium, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorDetailConfig());

        // The photo becomes clickable only when a full-size URL is present and non-empty; the
        // full-size viewer receives that URL and the exhibitor name.
        if(exhibitor.getPhotoObject().real!=null && exhibitor.getPhotoObject().real.length()>0) {

            photo.setOnClickListener((View v) -> {
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                intent.putExtra("url", exhibitor.getPhotoObject().real);
                intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", exhibitor.name);
                startActivity(intent);
            });
        }

        headerPart = view.findViewById(R.id.headerPart);
        // Header shows only the name; the second text is passed as null.
        PartUtil.populatePartDetailHeaderType3(headerPart, exhibitor.name, null);


        ArrayList<SocialNet> socialNets = exhibitor.getSocialNetsObject();
        LinearLayout social_nets = (LinearLayout) view.findViewById(R.id.social_nets);
        social_nets.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // The parent of the fragment view serves only as the parent for layout params; children
        // are inflated with attachToRoot false and added by hand.
        ViewGroup layoutDetail = (ViewGroup) view.getParent();
        populateSocialNets(social_nets, inflater, socialNets);
        description = (ViewGroup) view.findViewById(R.id.description);
        description.removeAllViews();
        description.addView(renderDescriptionSection(inflater, layoutDetail, exhibitor));

        // Loads the maps whose ids are stored on the exhibitor.
        ArrayList maps = valrerenContext.getDatabaseManager().getMapRepository().findByIds(exhibitor.getMapsIds());

        View widget_maps = view.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), widget_maps, layoutDetail, maps, true);

        Tag2EntityBaseRepository tag2ExhibitorRepository = valrerenContext.getDatabaseManager().getTag2ExhibitorRepository();
        // Tags are looked up by both event id and exhibitor id.
        this.populateTags(view, tag2ExhibitorRepository.getTags(exhibitor.appEventId, exhibitor.getId()));
    }

    /**
     * Builds a label-and-text block with the label hidden; the text view gets the description
     * rendered from HTML.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup layoutDetail, Exhibitor exhibitor) {

        View descriptionView = inflater.inflate(R.layout.part_detail_label_and_text_type_1, layoutDetail, false);

        TextView label = (TextView) descriptionView.findViewById(R.id.label);
        label.setVisibility(View.GONE);

        TextView text = (TextView) descriptionView.findViewById(R.id.text);

        Tools.populateFromHTML(text, exhibitor.description);

        return descriptionView;
    }

    @Override
    protected String getObjectTitle() {
        // Reads the field loaded in onCreateView or refreshed by drawExhibitor.
        return exhibitor.name;
    }

    @Override
    protected String getSectionType() {
        return "exhibitor";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_exhibitor, container, false);
        String objectId = getObjectId();
        // Loaded here so getObjectTitle has a record before onResume first draws the screen.
        exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(objectId);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        drawExhibitor(view);

        if (notesActive() && view != null) {
            try {
                final TextView notePreview = (TextView) view.findViewById(R.id.note_preview);
                Note note;
                // Looks up the first note for the current attendee on this exhibitor; an SQL error
                // is printed and leaves the preview as it was.
                note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if (note != null && getView() != null) {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    notePreview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Opens the note editor for the previewed note by its id.
                            startActivity(NoteActivity.generateIntent(ExhibitorDetailFragment.this.getActivity(), note.id));
                        }
                    });

                } else {
                    // Hidden when no note exists, so a preview deleted elsewhere disappears on the
                    // next resume.
                    notePreview.setVisibility(View.GONE);

                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        // The server refresh needs a context and a live connection; a token or IO failure is
        // printed and no request is queued.
        if (getContext() != null && Tools.existConnection(getContext())) {
            try {
                Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
                // The request carries the API URL, the access token, the current event id and the
                // exhibitor id. Its error listener is empty, so a failed request leaves the local
                // data on screen.
                RequestManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(new ExhibitorDetailRequest(
                        valrerenContext.getAppPref().getApiUrl(), token.getAccessToken(), UiUtils.getCurrentEventId(), exhibitor.id,
                        (response) -> {
                            try {
                                // The reply has no event id; keep the stored row in its event.
                                ((ExhibitorResponseItem) response).setEventId(exhibitor.appEventId);
                                // The fresh object serves only for the comparison; the loaded
                                // exhibitor is the one overwritten and written back.
                                Exhibitor serverExhibitor = new Exhibitor();
                                serverExhibitor.parseFromResponse((ExhibitorResponseItem) response);
                                // Only store and redraw when the server copy differs from the local one;
                                // a screen left meanwhile is only stored.
                                if (!exhibitor.equals(serverExhibitor)) {
                                    exhibitor.parseFromResponse((ExhibitorResponseItem) response);
                                    // Run after parsing and before the update, so the stored row
                                    // has its search field set from the new values.
                                    exhibitor.setSearchField();
                                    DatabaseHelper.getInstance(valrerenContext.getContext(), UiUtils.getDatabaseName()).getDao(Exhibitor.class).update(exhibitor);
                                    if (isAdded())
                                        drawExhibitor(view);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }, (error) -> {

                }));
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
