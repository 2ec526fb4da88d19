/*
 * Restricts a list query to the ids that the repository returns for one tag, by adding a single IN
 * clause on _id. The repository and the tag id are fixed at construction.
 */
package com.valreren.app.filter;

import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps the rows linked to one tag in the repository's link table.
 */
public class Tag2Filter implements Filter {

    private final Tag2EntityBaseRepository repository;
    private final String tagId;

    public Tag2Filter(Tag2EntityBaseRepository repository, String tagId) {
        this.repository = repository;
        this.tagId = tagId;
    }

    /**
     * The id list is fetched again on every apply call, so a query that runs after the link rows
     * change uses the current links.
     */
    @Override
    public void apply(Where<?, ?> where) throws SQLException {
        where.in("_id", repository.getItemIdsWithTag(tagId));
    }
}
