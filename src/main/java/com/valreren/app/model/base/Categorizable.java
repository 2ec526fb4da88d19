package com.valreren.app.model.base;

/**
 * Content that can be coloured by its own colour or, failing that, by its category's colour
 * (Tools.applyColorCategory).
 */
public interface Categorizable {

    String getCategory();

    String getColor();
}
