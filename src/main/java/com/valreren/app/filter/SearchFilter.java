package com.valreren.app.filter;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import net.sf.junidecode.Junidecode;

import java.sql.SQLException;

/**
 * Keeps the rows whose _search text contains the query, transliterated the way
 * Tools.createSearchField fills _search (SQLite LIKE ignores ASCII case).
 */
public class SearchFilter implements Filter {

    private final String query;

    public SearchFilter(String query) {
        this.query = query;
    }

    @Override
    public void apply(Where<?, ?> where) throws SQLException {
        where.like("_search", new SelectArg("%" + Junidecode.unidecode(query) + "%"));
    }
}
