package com.valreren.app.event;

/**
 * Bus event asking the navigation drawer to rebuild its rows (sections, badges, user block).
 */
public class RenderMenuListEvent {
}
