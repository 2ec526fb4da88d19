package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A session of the event agenda. It may carry a voting track (flat voting_track_* columns) and the
 * HTML of its live stream.
 */
@DatabaseTable
public class AgendaItem {

    @DatabaseField(id = true, columnName = "_id")
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public Long startDate;
    @DatabaseField
    public Long endDate;
    @DatabaseField
    public String voting_track_id;
    @DatabaseField
    public String voting_track_name;
    @DatabaseField
    public String voting_track_url;
    @DatabaseField
    public boolean hasQuestions;
    @DatabaseField
    public Long questionsDateFrom;
    @DatabaseField
    public Long questionsDateTo;
    @DatabaseField(columnDefinition = "TEXT")
    public String categoryId;
    @DatabaseField
    public String color;
    @DatabaseField
    public boolean hasRatings;
    @DatabaseField
    public String stream_html;

    /**
     * The item's voting track, or null when it has none.
     */
    public Section.VotingTrack getVotingTrack() {
        return Section.VotingTrack.of(voting_track_name, voting_track_url);
    }
}
