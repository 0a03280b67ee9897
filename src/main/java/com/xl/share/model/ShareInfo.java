package com.xl.share.model;

import com.xl.share.stats.ShareStatInfo;

/**
 * ShareTargets picks the offered channels from the concrete type of this object.
 */
public interface ShareInfo {

    ShareStatInfo getContent();
}
