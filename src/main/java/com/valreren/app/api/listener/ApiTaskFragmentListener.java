package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Host activity of an ApiTaskFragment; gets the results of the tasks the fragment runs.
 */
public interface ApiTaskFragmentListener {

    ApiTaskFragment getApiTaskFragment();

    void onTaskFinished(Integer taskId, Object data, ApiException e);
}
