package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Base of the managers: each works on the shared context of the running app and may query the
 * app's tables through the database manager's helper.
 */
public abstract class BaseManager {

    protected Context context;
    protected ValrerenContext valrerenContext;

    public BaseManager(Context context) {
        this.context = context;
        this.valrerenContext = ValrerenContext.getInstance(context);
    }

    /**
     * A database call that may throw the DAO's checked SQLException.
     */
    protected interface DaoCall<R> {
        R run() throws SQLException;
    }

    /**
     * Runs daoCall; a failure is rethrown as the unchecked android.database.SQLException.
     */
    protected static <R> R call(DaoCall<R> daoCall) {
        try {
            return daoCall.run();
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage(), e);
        }
    }

    protected <T> Dao<T, Object> getDao(Class<T> table) throws SQLException {
        return valrerenContext.getDatabaseManager().getHelper().getDao(table);
    }
}
