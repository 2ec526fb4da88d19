package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AgendaItem;

/**
 * Agenda items, and lookup by the voting track they carry.
 */
public class AgendaRepository extends BaseRepository<AgendaItem> {

    public AgendaRepository(DatabaseHelper helper) {
        super(helper, AgendaItem.class);
    }

    /**
     * The agenda item of the event that carries this voting track, or null.
     */
    public AgendaItem findAgendaItemByVotingTrack(String appEventId, String votingTrackId) {
        return call(() -> dao.queryBuilder().where()
                .eq("appEventId", appEventId).and().eq("voting_track_id", votingTrackId)
                .queryForFirst());
    }
}
