package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;

import java.io.IOException;

/**
 * Task 5: logs a user in. Takes a user token (password grant), fetches the user's attendee
 * (POST /api/attendee/me, Attendee's public fields as keys) and saves the logged-in User, which
 * is the data. Refused credentials end in an ApiException with the server's error.
 */
public class LoginTask extends ApiTask {

    protected final String email;
    protected final String password;

    public LoginTask(ApiTaskListener listener, String email, String password) {
        super(listener);
        this.email = email;
        this.password = password;
    }

    @Override
    protected Integer getAction() {
        return 5;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getPasswordToken(email, password);
        String reply = token.postResource(client, token, "/api/attendee/me", valrerenContext.getBasicData(null));
        User user = valrerenContext.getUserManager().getUser();
        user.attendee = BaseParser.gson().fromJson(reply, Attendee.class);
        user.email = email;
        user.accessToken = token.getAccessToken();
        user.forceChangePassword = token.forceChangePassword;
        user.logged = true;
        valrerenContext.getUserManager().saveUser(user);
        return user;
    }
}
