package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;

import java.util.ArrayList;

/**
 * Maps of the event.
 */
public class MapRepository extends BaseRepository<Map> {

    public MapRepository(DatabaseHelper helper) {
        super(helper, Map.class);
    }

    /**
     * The maps with these ids that exist; empty when ids is empty.
     */
    public ArrayList<Map> findByIds(ArrayList<String> ids) {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return call(() -> new ArrayList<>(dao.queryBuilder().where().in("_id", ids).query()));
    }
}
