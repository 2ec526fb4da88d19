package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;

/**
 * Receives an ApiTask's start, progress and outcome, all on the main thread.
 */
public interface ApiTaskListener {

    void onTaskStarted(Integer action);

    void onTaskProgress(Integer action, int max, int value);

    /**
     * data is the task's result when e is null.
     */
    void onTaskFinished(Integer action, Object data, ApiException e);
}
