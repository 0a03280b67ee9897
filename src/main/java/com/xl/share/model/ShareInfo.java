/*
 * Common type of every shareable item, exposing the report parameters attached to it.
 */
package com.xl.share.model;

import com.xl.share.ShareStats;

public interface ShareInfo {

    ShareStats.ReportParams getContent();
}
