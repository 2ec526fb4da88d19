package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to one table through the app's database helper. DAO failures are rethrown as the
 * unchecked android.database.SQLException. Transactions follow SQLiteDatabase: endTransaction
 * commits only when setTransactionSuccessful was called before it, and every repository of the
 * same helper takes part in them.
 */
public class BaseRepository<T> {

    protected final DatabaseHelper helper;
    protected final Dao<T, String> dao;

    public BaseRepository(DatabaseHelper helper, Class<T> dataClass) {
        this.helper = helper;
        this.dao = call(() -> helper.getDao(dataClass));
    }

    /**
     * Returns null when no row has this id.
     */
    public T findOneById(String id) {
        return call(() -> dao.queryForId(id));
    }

    public List<T> findAll() {
        return call(() -> dao.queryForAll());
    }

    public void create(T item) {
        call(() -> dao.create(item));
    }

    public void update(T item) {
        call(() -> dao.update(item));
    }

    public void deleteAll() {
        call(() -> dao.deleteBuilder().delete());
    }

    /**
     * Deletes the rows whose _id is not in ids.
     */
    public void deleteNotInIds(ArrayList<String> ids) {
        call(() -> {
            DeleteBuilder<T, String> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().notIn("_id", ids);
            return deleteBuilder.delete();
        });
    }

    public void beginTransaction() {
        helper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        helper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        helper.getWritableDatabase().endTransaction();
    }

    /**
     * A database call that may throw the DAO's checked SQLException.
     */
    protected interface DaoCall<R> {
        R run() throws SQLException;
    }

    protected static <R> R call(DaoCall<R> daoCall) {
        try {
            return daoCall.run();
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage(), e);
        }
    }
}
