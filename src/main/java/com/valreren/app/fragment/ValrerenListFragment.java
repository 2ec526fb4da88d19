package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.valreren.app.R;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.base.IdInterface;

import java.util.HashMap;

/**
 * List screen over local rows: an optional search box, filters by type, a fill on every resume,
 * and a row tap that opens the row's detail screen with the "id" and "section_id" extras.
 */
public abstract class ValrerenListFragment extends ListFragment {

    private static final String FILTER_TYPE_SEARCH = "FILTER_TYPE_SEARCH";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected HashMap<String, Filter> filters = new HashMap<>();
    protected ListAdapter baseListAdapter;

    protected abstract ListAdapter getAdapter();

    protected abstract Filter getQueryFilter(String query);

    public abstract void initTagFilter(String tagId);

    /**
     * Reloads the rows into baseListAdapter with the current filters.
     */
    public abstract void updateList();

    protected boolean hasSearch() {
        return false;
    }

    /**
     * Detail screen a tap on this row opens, or null when the row has none.
     */
    protected Class<?> getDetailActivity(Object item) {
        return item instanceof Exhibitor ? ExhibitorDetailActivity.class : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseListAdapter = getAdapter();
        setListAdapter(baseListAdapter);
        // The tags chosen through the tag manager (cleared when a section opens) filter from the start.
        for (String tagId : valrerenContext.getTagManager().selectedTags) {
            initTagFilter(tagId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        EditText search = (EditText) view.findViewById(R.id.search);
        if (hasSearch()) {
            search.setVisibility(View.VISIBLE);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString().trim();
                    if (query.isEmpty()) {
                        filters.remove(FILTER_TYPE_SEARCH);
                    } else {
                        filters.put(FILTER_TYPE_SEARCH, getQueryFilter(query));
                    }
                    updateList();
                }
            });
        }
        return view;
    }

    /**
     * Shows the local rows each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onListItemClick(@NonNull ListView listView, @NonNull View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        Class<?> detail = getDetailActivity(item);
        if (detail != null && item instanceof IdInterface) {
            Intent intent = new Intent(getActivity(), detail);
            intent.putExtra("id", ((IdInterface) item).getId());
            intent.putExtra("section_id", requireActivity().getIntent().getStringExtra("section_id"));
            startActivity(intent);
        }
    }
}
