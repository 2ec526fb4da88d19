package com.valreren.app.model;

/**
 * A downloadable file that FileUtils can open with an outside viewer.
 */
public interface Openable {

    String getExtension();

    String url();

    /**
     * Ending of the local file name, e.g. ".pdf".
     */
    String getSuffix();

    String filename();
}
