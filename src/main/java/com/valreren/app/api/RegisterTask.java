package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;

import java.io.IOException;

/**
 * Task 6: registers a user (POST /api/user/register, form name, email, password, app token;
 * status reply) and then logs them in as task 5 does. The data is the User.
 */
public class RegisterTask extends LoginTask {

    private final String name;

    public RegisterTask(ApiTaskListener listener, String name, String email, String password) {
        super(listener, email, password);
        this.name = name;
    }

    @Override
    protected Integer getAction() {
        return 6;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        postStatus(valrerenContext.getApiManager().getClient().getAccessToken(), "/api/user/register",
                OAuth2Client.form("name", name, "email", email, "password", password));
        return super.doAction();
    }
}
