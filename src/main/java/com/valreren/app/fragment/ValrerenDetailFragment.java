/*
 * Base for detail screens: a subclass supplies the title and the section type, and uses the
 * protected helpers to fill its views. getObjectId resolves the shown id from the arguments or
 * from the host intent, and onResume logs a page view with it. Each populate method goes through
 * populateWidget, which inflates one row per item. A RowBinder sets the row's title and, for
 * exhibitors and documents, a tap action. Login state comes from the shared context's user
 * manager.
 */
package com.valreren.app.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.User;
import com.valreren.app.model.Video;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screen of one object (id from the "id" argument or the host's "id" extra), with the
 * shared widgets: social links, and lists of linked objects shown as part_detail_list_item_type_1
 * rows inside a part_detail_widget, visible only when the list is not empty.
 */
public abstract class ValrerenDetailFragment extends Fragment {

    /**
     * Shared singleton context; the methods below reach the user manager, the app and the database
     * through it.
     */
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Sent as the "title" parameter of the page view logged in onResume.
     */
    protected abstract String getObjectTitle();

    /**
     * Section type of the shown object, e.g. "exhibitor"; names the page in analytics.
     */
    protected abstract String getSectionType();

    protected String getObjectId() {
        Bundle arguments = getArguments();
        // A non-null "id" argument wins. Otherwise the host activity's "id" extra is used, which
        // needs the fragment to be attached, and null comes back when neither is set.
        if (arguments != null && arguments.getString("id") != null) {
            return arguments.getString("id");
        }
        return getActivity().getIntent().getStringExtra("id");
    }

    /**
     * The logged-in user's attendee, or null when logged out.
     */
    protected Attendee getUserAttendee() {
        User user = valrerenContext.getUserManager().getUser();
        // A stored attendee is ignored while getLogged is false, so callers can treat null as
        // logged out.
        return user.getLogged() ? user.getAttendee() : null;
    }

    /**
     * Notes need an app with notes enabled and a logged-in attendee to own them.
     */
    protected boolean notesActive() {
        // The null check on the app comes first, so notes_enabled is never read from a missing
        // app.
        return valrerenContext.getApp() != null && valrerenContext.getApp().notes_enabled && getUserAttendee() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so leaving the screen and coming back logs another page view with
        // the same id and title.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", getObjectId());
        params.put("title", getObjectTitle());
        FlurryTools.pageLogEvent(getSectionType(), params);
    }

    /**
     * One icon per link; a tap writes a mail for "email" and opens the address otherwise.
     */
    protected void populateSocialNets(LinearLayout container, LayoutInflater inflater, ArrayList<SocialNet> nets) {
        for (SocialNet net : nets) {
            ImageView icon = (ImageView) inflater.inflate(R.layout.part_detail_social_net, container, false);
            // The icon name picks both the drawable and the content description that accessibility
            // tools read out.
            icon.setImageResource(Tools.getIconResourceByType(container.getContext(), net.icon));
            icon.setContentDescription(net.icon);
            icon.setOnClickListener(v -> {
                Uri uri = Uri.parse("email".equals(net.icon) ? "mailto:" + net.url
                        : net.url.contains("://") ? net.url : "http://" + net.url);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Tools.systemMessage(v.getContext(), net.url);
                }
            });
            // Icons are added after whatever the container already holds; nothing is removed
            // first.
            container.addView(icon);
        }
    }

    /**
     * Tags of the object, in the widget_tags widget inside root.
     */
    protected void populateTags(View root, List<Tag2> tags) {
        // Uses the fragment's own activity and no parent, and always shows the widget title.
        populateWidget(getActivity(), root.findViewById(R.id.widget_tags), null, tags, true, R.string.widget_tags,
                (tag, row) -> tag.name);
    }

    /**
     * Like most of the methods below, the binder only returns the name, so these rows carry no tap
     * action.
     */
    protected void populateMaps(Activity activity, View widget, ViewGroup parent, List<Map> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_maps, (item, row) -> item.name);
    }

    protected void populateSpeakers(Activity activity, View widget, ViewGroup parent, List<Speaker> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_speakers, (item, row) -> item.name);
    }

    protected void populateAgendas(Activity activity, View widget, ViewGroup parent, List<AgendaItem> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_agendas, (item, row) -> item.name);
    }

    protected void populateSponsors(Activity activity, View widget, ViewGroup parent, List<Sponsor> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_sponsors, (item, row) -> item.name);
    }

    /**
     * A tap opens the exhibitor's detail screen, in the event's exhibitor section.
     */
    protected void populateExhibitors(Activity activity, View widget, ViewGroup parent, List<Exhibitor> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_exhibitors, (item, row) -> {
            row.setOnClickListener(v -> {
                Intent intent = new Intent(activity, ExhibitorDetailActivity.class);
                intent.putExtra("id", item.id);
                // The section is looked up at tap time, on the main thread, among the sections of
                // type "exhibitor" in the exhibitor's own event. When none is found, the detail
                // screen opens without a section_id extra.
                Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                        .findOneByType("exhibitor", item.appEventId);
                if (section != null) {
                    intent.putExtra("section_id", section.id);
                }
                activity.startActivity(intent);
            });
            return item.name;
        });
    }

    /**
     * A tap opens the stored document in an outside viewer.
     */
    protected void populateDocuments(Activity activity, View widget, ViewGroup parent, List<Document> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_documents, (item, row) -> {
            row.setOnClickListener(v -> FileUtils.startActivityFromDocument(activity, item));
            // Rows show item.filename() rather than a name.
            return item.filename();
        });
    }

    protected void populateVideos(Activity activity, View widget, ViewGroup parent, List<Video> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_videos, (item, row) -> item.name);
    }

    protected void populateSocialMedia(Activity activity, View widget, ViewGroup parent, List<SocialMedia> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_social_media, (item, row) -> item.name);
    }

    protected void populatePages(Activity activity, View widget, ViewGroup parent, List<Page> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_pages, (item, row) -> item.name);
    }

    protected void populateSurveys(Activity activity, View widget, ViewGroup parent, List<Survey> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_surveys, (item, row) -> item.name);
    }

    protected void populateGenericItems(Activity activity, View widget, ViewGroup parent, List<GenericItem> items, boolean showTitle) {
        populateWidget(activity, widget, parent, items, showTitle, R.string.widget_generic_items, (item, row) -> item.name);
    }

    /**
     * Gives a row its tap action (if any) and returns its title.
     */
    private interface RowBinder<T> {
        /**
         * Called after the row was made unclickable and before it is added, so a listener set here
         * makes that row tappable again.
         */
        String bind(T item, View row);
    }

    /**
     * Replaces the widget's rows with one per item; parent only lends layout params and may be null.
     */
    private <T> void populateWidget(Activity activity, View widget, ViewGroup parent, List<T> items, boolean showTitle,
                                    int title, RowBinder<T> binder) {
        TextView titleView = (TextView) widget.findViewById(R.id.widget_title);
        titleView.setText(title);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        LinearLayout rows = (LinearLayout) widget.findViewById(R.id.widget_items);
        // Clearing first makes a second call replace the rows instead of adding to them; for
        // example, refilling with 3 items after 5 leaves 3 rows.
        rows.removeAllViews();
        for (T item : items) {
            // parent is not attached to; it only supplies layout params for the row's root. With
            // null, the inflated root's own layout params are dropped.
            View row = activity.getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, parent, false);
            // This must come before bind. Android's setOnClickListener marks a view clickable, so
            // exhibitor and document rows end up tappable, while rows with a name-only binder stay
            // inert.
            row.setClickable(false);
            ((TextView) row.findViewById(R.id.title)).setText(binder.bind(item, row));
            // Only the title is used, so the subtitle and image of the shared row layout are
            // hidden.
            row.findViewById(R.id.subtitle).setVisibility(View.GONE);
            row.findViewById(R.id.image).setVisibility(View.GONE);
            rows.addView(row);
        }
        // An empty list hides the whole widget, title included; for example, no speakers means no
        // speakers block at all.
        widget.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
