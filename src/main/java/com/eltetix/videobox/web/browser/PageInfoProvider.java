/*
 * Supplies the page currently shown, read by components such as the favorite controller.
 */
package com.eltetix.videobox.web.browser;

public interface PageInfoProvider {

    PageInfo getCurrentPage();
}
