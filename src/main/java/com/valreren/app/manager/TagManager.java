package com.valreren.app.manager;

import java.util.HashSet;
import java.util.Set;

/**
 * Tag and day filters the user selected in the section lists; cleared before another section
 * opens so it does not start out filtered.
 */
public class TagManager {

    public final Set<String> selectedTags = new HashSet<>();
    public String selectedDay;

    public void cleanTags() {
        selectedTags.clear();
    }

    public void cleanDays() {
        selectedDay = null;
    }
}
