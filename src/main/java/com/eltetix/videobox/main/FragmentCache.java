/*
 * Two tag-keyed maps of LazyFragment; MainActivity owns one instance and passes it to
 * BottomNavLayout.selectTab on every tab switch.
 */
package com.eltetix.videobox.main;

import com.eltetix.videobox.main.page.LazyFragment;

import java.util.HashMap;

/**
 * Cache for instances of {@link LazyFragment}
 */
public final class FragmentCache {
    public HashMap<String, LazyFragment> primaryFragments = new HashMap<>();
    public HashMap<String, LazyFragment> secondaryFragments = new HashMap<>();
}
