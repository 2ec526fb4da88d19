package com.valreren.app.filter;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A restriction of a list query (search text, tag). apply adds exactly one clause to where, which
 * the repository has already joined to its other clauses with AND.
 */
public interface Filter {

    void apply(Where<?, ?> where) throws SQLException;
}
