/*
 * Builds a bottom navigation bar from an inflated layout and creates one NavItemView per tag in
 * NavTags.TAGS. Each tab is added through NavState's callback, which is this layout itself. A tab
 * click is passed to an optional OnNavClickListener and does not switch pages. The caller then
 * runs selectTab, which gets or creates the tab's fragment through a FragmentCache. In one
 * transaction it hides both known tab fragments, then adds or shows the chosen one and updates the
 * checked tab. The divider and container are looked up in initViews, so setLine and addTab only
 * work after inflation.
 */
package com.eltetix.videobox.main.bottomnav;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.FragmentCache;
import com.eltetix.videobox.main.MainTabFragment;
import com.eltetix.videobox.main.library.MeTabFragment;
import com.eltetix.videobox.main.page.LazyFragment;

/**
 * 底部导航栏
 *
 */
public class BottomNavLayout extends RelativeLayout implements View.OnClickListener, BottomNavContract.Callback {
    /**
     * Holds the tab views keyed by tag. Its callback is this layout, so initViews sends divider
     * styling and tab adding back to the setLine and addTab methods below.
     */
    public NavState navState;
    private View divider;
    private LinearLayout tabContainer;
    private OnNavClickListener navListener;
    /**
     * Tag of the last tab that selectTab committed. It stays null until the first successful
     * selection.
     */
    private String checkedTag;

    /**
     * 监听器接口
     */
    public interface OnNavClickListener {
        /**
         * 点击时触发
         */
        void onNavClick(NavItemView v);
    }

    public BottomNavLayout(Context context) {
        super(context);
        navState = new NavState(this);
        initViews(context);
    }

    public BottomNavLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        navState = new NavState(this);
        initViews(context);
    }

    /**
     * Must run after navState is assigned, because it reads state.callback. Tabs are added in TAGS
     * order, so the home tab ends up leftmost.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation_bar, this);
        divider = findViewById(R.id.view_line);
        tabContainer = (LinearLayout) findViewById(R.id.ll_bottom_item_view_container);
        NavState state = navState;
        state.callback.setLine(context);
        for (String tag : NavTags.TAGS) {
            // Reuses a tab view already stored for this tag, otherwise creates one. The NavState
            // built in the constructor starts with an empty map, so every tab is new at
            // construction.
            NavItemView navItemView = state.navItems.get(tag);
            if (navItemView == null) {
                navItemView = new NavItemView(context);
            }
            String title;
            int iconRes;
            switch (tag) {
                case NavTags.TAG_HOME_NAV:
                    title = context.getString(R.string.nav_title_home);
                    iconRes = R.drawable.bottom_nav_home_selector;
                    break;
                case NavTags.TAG_ME_NAV:
                    title = context.getString(R.string.nav_title_me);
                    iconRes = R.drawable.bottom_nav_me_selector;
                    break;
                // Any entry in TAGS without a case here aborts construction with an exception.
                default:
                    throw new IllegalArgumentException("NAV_TAG without this tag");
            }
            navItemView.titleView.setText(title);
            navItemView.iconView.setImageResource(iconRes);
            navItemView.setNavTag(tag);
            state.navItems.put(tag, navItemView);
            state.callback.addTab(navItemView);
        }
    }

    @Override
    public final void setLine(Context context) {
        divider.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.bottom_nav_divider, null));
        // A height of 1 pixel makes the divider a thin line across the full width. This replaces
        // whatever layout params the inflated layout gave it.
        RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(dividerParam);
    }

    @Override
    public final void addTab(NavItemView navItemView) {
        // Width wrap_content with weight 1 gives each tab an equal share of the row. With the two
        // current tags, each tab gets half.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        navItemView.setGravity(Gravity.CENTER);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.addView(navItemView, params);
        navItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because addTab sets this listener only on NavItemView instances.
        NavItemView navItemView = (NavItemView) v;

        if (navListener != null) {
            // Selection is left to the listener. This method neither calls selectTab nor changes
            // the checked state.
            navListener.onNavClick(navItemView);
        }
    }

    /**
     * Returns the fragment for tag, creating it with newInstance on first use and caching it in
     * primaryFragments. An unknown tag yields null and nothing is cached. A null fm only performs
     * the lookup or creation and leaves the bar unchanged.
     */
    public final LazyFragment selectTab(FragmentManager fm, String tag, FragmentCache fragmentCache) {
        //页面的缓存
        LazyFragment primaryFragment = fragmentCache.primaryFragments.get(tag);
        if (primaryFragment == null) {
            // 缓存不存在，从新建
            switch (tag) {
                case NavTags.TAG_HOME_NAV: {
                    primaryFragment = MainTabFragment.newInstance();
                    break;
                }
                case NavTags.TAG_ME_NAV: {
                    primaryFragment = MeTabFragment.newInstance();
                    break;
                }
                default: break;
            }

            if (tag != null && primaryFragment != null) {
                fragmentCache.primaryFragments.put(tag, primaryFragment);
            }
        }
        // 有了新fragment
        if (fm != null && primaryFragment != null) {
            // An already visible fragment returns early, so checkedTag and the tab check marks are
            // not refreshed in that case.
            if (primaryFragment.isVisible()) {
                //不需要切换同一个fragment
                return primaryFragment;
            }

            try {
                // Both known tab fragments are hidden by their fragment tags before the target is
                // shown, so only the target is left visible after the commit.
                FragmentTransaction ft = fm.beginTransaction();
                // 所有的都隐藏
                // 隐藏home
                Fragment fHome = fm.findFragmentByTag(NavTags.TAG_HOME_NAV);
                if (fHome != null) {
                    ft.hide(fHome);
                }
                // 隐藏person
                Fragment fPerson = fm.findFragmentByTag(NavTags.TAG_ME_NAV);
                if (fPerson != null) {
                    ft.hide(fPerson);
                }

                //需要显示的页面
                // 可重用的fragment 读取缓存的fragment
                LazyFragment secondaryFragment = fragmentCache.secondaryFragments.get(tag);

                // secondaryFragments records fragments already added to fm, so a missing entry
                // means the first add. The add uses tag as the fragment tag, which lets
                // findFragmentByTag locate it later.
                if (secondaryFragment == null) {
                    //新建 首次初始化
                    ft.add(R.id.fl_main_container, primaryFragment, tag);
                } else {
                    ft.show(secondaryFragment);
                }

                // commit schedules the transaction rather than running it at once. An exception
                // anywhere in this block skips the remaining steps, leaving checkedTag and the tab
                // checks as they were.
                ft.commit();
                if (secondaryFragment == null && !TextUtils.isEmpty(tag)) {
                    // 缓存
                    fragmentCache.secondaryFragments.put(tag, primaryFragment);
                }
                setSelection(tag);
                checkedTag = tag;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return primaryFragment;
    }

    /**
     * 切换底部布局状态
     */
    private void setSelection(String tag) {
        // Reads the child at index 1 of this layout as the tab container instead of using the
        // tabContainer field. The cast below requires each child of it to be a NavItemView.
        ViewGroup viewGroup = (ViewGroup) getChildAt(1);

        for (int i=0; i < viewGroup.getChildCount(); i++) {
            NavItemView navItemView = (NavItemView) viewGroup.getChildAt(i);
            // tag must be non-null here. Only the matching tab is checked, and all others are
            // unchecked.
            if (tag.equals(navItemView.getNavTag())) {
                navItemView.setChecked(true);
            } else {
                navItemView.setChecked(false);
            }
        }
    }

    public String getCheckedItemTag() {
        return checkedTag;
    }

    public void setOnNavClickListener(@NonNull OnNavClickListener navClickListener) {
        this.navListener = navClickListener;
    }
}
