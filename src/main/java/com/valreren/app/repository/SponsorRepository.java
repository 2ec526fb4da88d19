package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Sponsor;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Sponsors of the event.
 */
public class SponsorRepository extends BaseRepository<Sponsor> {

    public SponsorRepository(DatabaseHelper helper) {
        super(helper, Sponsor.class);
    }

    /**
     * The event's sponsors shown on the home screen; by position when ordered, else as stored.
     */
    public List<Sponsor> getAllForHome(String appEventId, boolean ordered) {
        return call(() -> {
            QueryBuilder<Sponsor, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("appEventId", appEventId).and().eq("showInHome", true);
            if (ordered) {
                queryBuilder.orderBy("position", true);
            }
            return queryBuilder.query();
        });
    }
}
