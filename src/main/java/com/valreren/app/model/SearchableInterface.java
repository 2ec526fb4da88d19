package com.valreren.app.model;

/**
 * Rows with a _search column, which holds the transliterated text that list searches match.
 */
public interface SearchableInterface {

    void setSearchField();
}
