package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.User;

/**
 * The user of the running app, saved as JSON per app name. When nobody is logged in it is a
 * logged-out User, never null.
 */
public class UserManager extends BaseManager {

    private User user;

    public UserManager(Context context) {
        super(context);
    }

    public User getUser() {
        if (user == null) {
            user = valrerenContext.restore(getKey(), User.class);
            if (user == null) {
                user = new User();
            }
        }
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        valrerenContext.store(getKey(), user);
    }

    /**
     * Logs out: the saved user is removed and a logged-out one takes its place.
     */
    public void deleteUser() {
        user = new User();
        valrerenContext.store(getKey(), null);
    }

    private String getKey() {
        return "user_" + valrerenContext.getPrivateAppConfig().getAPP_NAME();
    }
}
