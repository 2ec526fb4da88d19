package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;

/**
 * Task 7: changes the logged-in user's password (POST /api/user/change-password, form password,
 * user token; status reply) and clears the forced change. The data is the User.
 */
public class ChangePasswordTask extends ApiTask {

    private final String password;

    public ChangePasswordTask(ApiTaskListener listener, String password) {
        super(listener);
        this.password = password;
    }

    @Override
    protected Integer getAction() {
        return 7;
    }

    @Override
    protected Object doAction() throws ApiException {
        postStatus(valrerenContext.getApiManager().getClient().getGlobalAccessToken(), "/api/user/change-password",
                OAuth2Client.form("password", password));
        User user = valrerenContext.getUserManager().getUser();
        user.forceChangePassword = false;
        valrerenContext.getUserManager().saveUser(user);
        return user;
    }
}
