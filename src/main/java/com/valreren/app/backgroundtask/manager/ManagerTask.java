package com.valreren.app.backgroundtask.manager;

import com.valreren.app.api.ApiTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of API tasks. launch() starts every queued task on AsyncTask's serial executor, so they run
 * in the background one after another, in the order they were added. Call it from the main thread.
 */
public class ManagerTask {

    private final List<ApiTask> tasks = new ArrayList<>();

    public void addTask(ApiTask task) {
        tasks.add(task);
    }

    public void launch() {
        List<ApiTask> queued = new ArrayList<>(tasks);
        tasks.clear();
        for (ApiTask task : queued) {
            task.execute();
        }
    }
}
