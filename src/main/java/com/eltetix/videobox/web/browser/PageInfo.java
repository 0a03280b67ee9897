/*
 * Mutable holder for a page's url and title, shared between browser components.
 */
package com.eltetix.videobox.web.browser;

public final class PageInfo {

    public String url;

    public String title;

    public PageInfo(String url) {
        this.url = url;
    }

    public PageInfo() {
    }

}
