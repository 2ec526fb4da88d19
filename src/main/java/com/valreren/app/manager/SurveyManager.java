package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;

/**
 * Surveys of an event still to be answered. A sent answer is stored as a SurveyAnswer row under
 * the id of its survey.
 */
public class SurveyManager extends BaseManager {

    public SurveyManager(Context context) {
        super(context);
    }

    public int getNbSurveyNotSent(AppEvent appEvent) {
        if (appEvent == null) {
            return 0;
        }
        int count = 0;
        for (Survey survey : call(() -> getDao(Survey.class).queryForEq("appEventId", appEvent.id))) {
            if (!call(() -> getDao(SurveyAnswer.class).idExists(survey.id))) {
                count++;
            }
        }
        return count;
    }
}
