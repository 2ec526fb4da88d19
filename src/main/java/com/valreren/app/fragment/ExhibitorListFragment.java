/*
 * List screen of exhibitors for the current event, narrowed by the category id from the fragment
 * arguments, a search query and a tag filter. updateList reads the rows matching the current
 * filters from the repository into the adapter. In onResume, when the device is online, the
 * fragment fetches the event's exhibitor list from the server. It replaces the stored exhibitors
 * and their tag links for that event in one transaction, then calls updateList.
 */
package com.valreren.app.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.exhibitor.ExhibitorListRequest;
import com.valreren.app.adapter.ExhibitorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.next.exhibitor.response.ExhibitorListResponse;
import com.valreren.app.next.exhibitor.response.ExhibitorResponseItem;
import com.valreren.app.oauth.Token;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.IOException;
import java.sql.SQLException;

public class ExhibitorListFragment extends ValrerenListFragment {
    @Override
    protected ListAdapter getAdapter() {
        Bundle arguments = getArguments();
        // The arguments bundle must be set; a missing category key yields null, which is handed to
        // the adapter as is.
        String categoryId = arguments.getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new ExhibitorListAdapter(getActivity(), categoryId);
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void initTagFilter(String tagId) {
        // The tag filter is stored under the "FILTER_TYPE_TAG" key, and updateList passes the
        // whole filters collection to the repository.
        filters.put("FILTER_TYPE_TAG",
                new Tag2Filter(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository(), tagId));
    }

    @Override
    public void updateList() {
        ((BaseListAdapter) baseListAdapter).setItems(valrerenContext.getDatabaseManager()
                .getExhibitorRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, this.filters));
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as the detail screen: no context or no connection means no request, and token
        // or IO errors are only printed. The error listener below is empty, so a failed request
        // keeps the stored list.
        if (getContext() != null && Tools.existConnection(getContext())) {
            try {
                Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();

                RequestManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(new ExhibitorListRequest(
                        valrerenContext.getAppPref().getApiUrl(), token.getAccessToken(), UiUtils.getCurrentEventId(),
                        (response) -> {
                            ExhibitorListResponse exhibitorListResponse = (ExhibitorListResponse) response;
                            OrmLiteSqliteOpenHelper databaseHelper = DatabaseHelper.getInstance(valrerenContext.getContext(), UiUtils.getDatabaseName());
                            // One transaction, so an SQL error leaves the stored list as it was.
                            SQLiteDatabase database = databaseHelper.getWritableDatabase();
                            database.beginTransaction();
                            try {
                                // Replace the event's stored exhibitors and their tag links with the server list
                                DeleteBuilder<Exhibitor, ?> exhibitorDelete = databaseHelper.getDao(Exhibitor.class).deleteBuilder();
                                // Deletes are scoped to the current event id, so other events'
                                // exhibitors and tag links stay untouched.
                                exhibitorDelete.where().eq("appEventId", valrerenContext.getCurrentAppEvent().id);
                                exhibitorDelete.delete();
                                DeleteBuilder<Tag2Exhibitor, ?> tagLinkDelete = databaseHelper.getDao(Tag2Exhibitor.class).deleteBuilder();
                                tagLinkDelete.where().eq("appEventId", valrerenContext.getCurrentAppEvent().id);
                                tagLinkDelete.delete();
                                // For each server item, one exhibitor row and one link row per tag
                                // are created; for example, 3 exhibitors with 2 tags each give 3
                                // exhibitor rows and 6 link rows.
                                for (ExhibitorResponseItem exhibitorResponse : exhibitorListResponse) {
                                    // Stamping the current event id here makes both the exhibitor
                                    // and its tag links, which read getEventId, belong to this
                                    // event.
                                    exhibitorResponse.setEventId(valrerenContext.getCurrentAppEvent().id);
                                    Exhibitor exhibitor = new Exhibitor();
                                    exhibitor.parseFromResponse(exhibitorResponse);
                                    exhibitor.setSearchField();
                                    databaseHelper.getDao(Exhibitor.class).create(exhibitor);
                                    for (ExhibitorResponseItem.Tag tag : exhibitorResponse.tags) {
                                        Tag2Exhibitor tag2Exhibitor = new Tag2Exhibitor();
                                        tag2Exhibitor.setTagId(tag.id);
                                        // Uses the exhibitor's id as it stands after its row has
                                        // been created.
                                        tag2Exhibitor.setItemId(exhibitor.id);
                                        tag2Exhibitor.setAppEventId(exhibitorResponse.getEventId());
                                        databaseHelper.getDao(Tag2Exhibitor.class).create(tag2Exhibitor);
                                    }
                                }
                                // Reached only when every delete and create succeeded;
                                // endTransaction then commits, and otherwise it rolls everything
                                // back.
                                database.setTransactionSuccessful();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                database.endTransaction();
                            }
                            // The list is refreshed only after the transaction ends; after an SQL
                            // error it shows the old rows again.
                            updateList();
                        }, (error) -> {

                }));
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }
}
