package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * Tags of one kind of content, through its link table (e.g. Tag2Exhibitor with item column
 * exhibitor_id).
 */
public class Tag2EntityBaseRepository extends BaseRepository<Tag2> {

    private final Dao<?, ?> linkDao;
    private final String itemColumn;

    public Tag2EntityBaseRepository(DatabaseHelper helper, Class<?> linkClass, String itemColumn) {
        super(helper, Tag2.class);
        this.linkDao = call(() -> helper.getDao(linkClass));
        this.itemColumn = itemColumn;
    }

    /**
     * The tags linked to this item within the event.
     */
    public List<Tag2> getTags(String appEventId, String itemId) {
        return call(() -> {
            QueryBuilder<?, ?> tagIds = linkDao.queryBuilder().selectColumns("tag_id");
            tagIds.where().eq("appEventId", appEventId).and().eq(itemColumn, itemId);
            return dao.queryBuilder().where().in("_id", tagIds).query();
        });
    }

    /**
     * Sub-query of the ids of the items linked to this tag.
     */
    public QueryBuilder<?, ?> getItemIdsWithTag(String tagId) {
        return call(() -> {
            QueryBuilder<?, ?> itemIds = linkDao.queryBuilder().selectColumns(itemColumn);
            itemIds.where().eq("tag_id", tagId);
            return itemIds;
        });
    }
}
