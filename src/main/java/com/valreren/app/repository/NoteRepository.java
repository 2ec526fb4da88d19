package com.valreren.app.repository;

import android.content.Context;

import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.Note;

import java.sql.SQLException;

/**
 * Notes the user wrote about content.
 */
public class NoteRepository {

    /**
     * The oldest note of this attendee about this object, or null.
     */
    public static Note findFirstNote(Context context, String attendeeId, String objectId) throws SQLException {
        return DatabaseHelper.getInstance(context, UiUtils.getDatabaseName()).getDao(Note.class)
                .queryBuilder().orderBy("created_at", true)
                .where().eq("user_id", attendeeId).and().eq("entity_id", objectId)
                .queryForFirst();
    }
}
