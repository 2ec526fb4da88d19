package com.valreren.app.model.base;

/**
 * Base of tagged content rows. Each subclass keeps its tags as a JSON string column and hands it
 * out through getTags. Holds no database fields, so it adds no columns to the subclass tables.
 */
public abstract class BaseDocument {

    protected abstract String getTags();
}
