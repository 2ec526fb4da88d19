package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Exhibitor;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.List;

/**
 * Exhibitors of an event, listed through the list screen's filters.
 */
public class ExhibitorRepository extends BaseRepository<Exhibitor> {

    public ExhibitorRepository(DatabaseHelper helper) {
        super(helper, Exhibitor.class);
    }

    /**
     * The event's exhibitors that pass every filter, by position then name.
     */
    public List<Exhibitor> getAllByFilter(String appEventId, java.util.Map<String, Filter> filters) {
        return call(() -> {
            QueryBuilder<Exhibitor, String> queryBuilder = dao.queryBuilder();
            Where<Exhibitor, String> where = queryBuilder.where().eq("appEventId", appEventId);
            for (Filter filter : filters.values()) {
                filter.apply(where.and());
            }
            return queryBuilder.orderBy("position", true).orderBy("name", true).query();
        });
    }
}
