package com.valreren.app.next.bottom_sheet;

/**
 * One bottom-sheet option: an id the host switches on and the title shown.
 */
public class BottomSheetItem {

    private final int id;
    private final String title;

    public BottomSheetItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
