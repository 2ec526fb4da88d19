/*
 * Loads the note by id through an ORMLite Dao on the database that UiUtils names. The Dao and the
 * note are kept in fields so that the Save listener can later update the same object.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.Note;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Shows one of the user's notes (the "id" extra) for editing; Save stores the new text and closes
 * the screen. A note that no longer exists closes it at once.
 */
public class NoteActivity extends ValrerenActionBarActivity {

    private Dao<Note, String> noteDao;
    private Note note;

    public static Intent generateIntent(Context context, String noteId) {
        return new Intent(context, NoteActivity.class).putExtra("id", noteId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        EditText content = findViewById(R.id.content);
        try {
            noteDao = DatabaseHelper.getInstance(this, UiUtils.getDatabaseName()).getDao(Note.class);
            note = noteDao.queryForId(getIntent().getStringExtra("id"));
        } catch (SQLException e) {
            // A failed query leaves note null, so it is handled below like a note that no longer
            // exists.
            e.printStackTrace();
        }
        if (note == null) {
            finish();
            return;
        }
        content.setText(note.content);
        findViewById(R.id.save).setOnClickListener(v -> {
            // The new text is copied into the loaded note before update, so after a failed update
            // the in-memory note already holds it.
            note.content = content.getText().toString();
            try {
                noteDao.update(note);
                // finish runs only after the update succeeds, so an SQLException keeps the editor
                // open with the text in place.
                finish();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
}
