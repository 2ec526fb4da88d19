package com.valreren.app.api.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valreren.app.api.AppContainerDataTask;
import com.valreren.app.api.AppEventsTask;
import com.valreren.app.api.AppPrivateConfigTask;
import com.valreren.app.api.ChangePasswordTask;
import com.valreren.app.api.DownloadAppTask;
import com.valreren.app.api.EventAttendTask;
import com.valreren.app.api.LoadCommentsTask;
import com.valreren.app.api.LoginTask;
import com.valreren.app.api.RegisterTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment, kept across activity recreation, that runs its host's API tasks and hands
 * their results to the host (an ApiTaskFragmentListener). A result that arrives while no host is
 * resumed waits until one is. While tasks run it can show a progress dialog: a spinner, or with
 * type 2 a bar that follows the tasks' progress.
 */
public class ApiTaskFragment extends Fragment implements ApiTaskListener {

    private boolean showDialog;
    private int progressDialogType;
    private int running;
    private ProgressDialog dialog;
    private final List<Object[]> pending = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDialog();
        while (!pending.isEmpty() && isResumed()) {
            Object[] result = pending.remove(0);
            deliver((Integer) result[0], result[1], (ApiException) result[2]);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateDialog();
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        updateDialog();
    }

    public void setProgressDialogType(int progressDialogType) {
        this.progressDialogType = progressDialogType;
    }

    /** Task 41: downloads and installs an app; data = the app name. */
    public void downloadApp(String appName) {
        new DownloadAppTask(this, appName).execute();
    }

    /** Task 39: the private config of appCode from apiUrl; label is not used. */
    public void appPrivateConfig(String apiUrl, String label, String appCode) {
        new AppPrivateConfigTask(this, apiUrl, appCode).execute();
    }

    /** Task 42: the app of a container code; data = App. */
    public void appContainerData(String code) {
        new AppContainerDataTask(this, code).execute();
    }

    /** Task 16: the user attends appEvent. */
    public void eventAttend(AppEvent appEvent) {
        new EventAttendTask(this, appEvent).execute();
    }

    /** Task 5: log in; data = User. */
    public void login(String email, String password) {
        new LoginTask(this, email, password).execute();
    }

    /** Task 6: register, then log in; data = User. */
    public void register(String name, String email, String password) {
        new RegisterTask(this, name, email, password).execute();
    }

    /** Task 7: new password for the logged-in user; data = User. */
    public void changePassword(String password) {
        new ChangePasswordTask(this, password).execute();
    }

    /** Task 11: stores the app's events, or with download given downloads that event; data = download. */
    public void appEvents(AppEvent download) {
        new AppEventsTask(this, download).execute();
    }

    /** Task 10: the comments of appEvent's wall; data = List of Comment. */
    public void loadComments(AppEvent appEvent) {
        new LoadCommentsTask(this, appEvent).execute();
    }

    @Override
    public void onTaskStarted(Integer action) {
        running++;
        updateDialog();
    }

    @Override
    public void onTaskProgress(Integer action, int max, int value) {
        if (dialog != null) {
            dialog.setMax(max);
            dialog.setProgress(value);
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object data, ApiException e) {
        running--;
        updateDialog();
        if (isResumed())
            deliver(action, data, e);
        else
            pending.add(new Object[]{action, data, e});
    }

    private void deliver(Integer action, Object data, ApiException e) {
        if (getActivity() instanceof ApiTaskFragmentListener)
            ((ApiTaskFragmentListener) getActivity()).onTaskFinished(action, data, e);
    }

    /**
     * Shows the dialog while tasks run and the host is resumed, if asked to; hides it otherwise.
     */
    private void updateDialog() {
        if (showDialog && running > 0 && isResumed()) {
            if (dialog == null) {
                dialog = new ProgressDialog(getActivity());
                dialog.setProgressStyle(progressDialogType == 2 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
