package com.eltetix.common.datalogic.download;

/**
 * Where a download came from: the source tag, the file URL and the page it was found on, plus the
 * titles reported with it.
 */
public class BrowseEvent {
    public final String origin;
    public final String url;
    public final String refUrl;
    public String title;
    public String movieName;

    public BrowseEvent(String from, String url, String refUrl) {
        this.origin = from;
        this.url = url;
        this.refUrl = refUrl;
    }
}
