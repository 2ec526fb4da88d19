package com.valreren.app.model.base;

/**
 * Exposes the primary key of a model.
 */
public interface IdInterface {

    String getId();
}
