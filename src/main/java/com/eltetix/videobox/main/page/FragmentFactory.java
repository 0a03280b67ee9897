/*
 * Creates the page Fragment for a tab from its index and its TabItem.
 */
package com.eltetix.videobox.main.page;

import android.support.v4.app.Fragment;

public interface FragmentFactory {
    Fragment createFragment(int index, TabItem item);
}
