package com.valreren.app.activity;

import com.valreren.app.activity.base.WebActivity;

/**
 * Voting track page of a notification's linked voting track (URL extra of WebActivity), opened
 * by NotificationDetailFragment with the drawer switched off.
 */
public class VotingTrackActivity extends WebActivity {
}
