package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;

import java.util.List;

/**
 * Stored sections of the events.
 */
public class SectionRepository extends BaseRepository<Section> {

    public SectionRepository(DatabaseHelper helper) {
        super(helper, Section.class);
    }

    public List<Section> getAll(String appEventId) {
        return call(() -> dao.queryForEq("appEventId", appEventId));
    }

    /**
     * The event's section of this type, or null when it has none.
     */
    public Section findOneByType(String type, String appEventId) {
        return call(() -> dao.queryBuilder().where()
                .eq("type", type).and().eq("appEventId", appEventId)
                .queryForFirst());
    }

    /**
     * Id of the event's section that owns this voting track, or null.
     */
    public String findSectionIdByVotingTrack(String appEventId, String votingTrackId) {
        Section section = call(() -> dao.queryBuilder().where()
                .eq("appEventId", appEventId).and().eq("voting_track_id", votingTrackId)
                .queryForFirst());
        return section == null ? null : section.id;
    }
}
