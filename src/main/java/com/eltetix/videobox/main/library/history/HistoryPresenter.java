/*
 * Drives the history screen: it builds the video and website tabs, tracks the shown tab, and runs
 * edit mode (enter, select all, delete, exit) on the current tab's adapter, pushing each change to
 * the view. All tab lookups go through one HistoryTabState, and they read tabs.get(currentType)
 * without null checks, so attachFragmentManager must run before the edit methods. The dirty flag
 * records that edit mode was entered, and exitEditMode uses it to choose between leaving edit mode
 * and closing the activity. The loading flag only mirrors pager dragging and blocks enterEditMode
 * during a drag.
 */
package com.eltetix.videobox.main.library.history;

import android.support.v4.app.FragmentManager;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.HistoryListFragment;
import com.eltetix.videobox.main.library.history.base.SelectableAdapter;
import com.eltetix.videobox.main.library.history.video.HistoryVideoFragment;
import com.eltetix.videobox.main.library.history.website.HistoryWebsiteFragment;
import com.eltetix.videobox.main.page.LazyPageFragment;

import java.util.ArrayList;

public final class HistoryPresenter implements HistoryContract.HistoryPresenter {

    // 数据被修改过
    private boolean dirty;
    // View实现
    private HistoryContract.HistoryView view;

    private boolean loading = false;

    // 页面状态
    private HistoryTabState tabState = new HistoryTabState();

    HistoryPresenter(HistoryContract.HistoryView view) {
        this.view = view;
    }

    /**
     * 挂载ViewPager
     */
    @Override
    public final void attachFragmentManager(FragmentManager fm) {
        // 视频列表页
        HistoryTab videoTab = tabState.tabs.get(HistoryTab.TabType.VIDEO);
        // On a repeat call the existing entry is reused, and append with the same key replaces it,
        // so the array keeps one entry per type.
        if (videoTab == null) {
            String title = tabState.resources.getString(R.string.history_tab_title_video);
            videoTab = new HistoryTab("video", HistoryTab.TabType.VIDEO, title);
        }
        // Prefers a fragment registered earlier through onItemMenuClicked, so the pager and the
        // tab state share one instance; the cast expects the VIDEO slot to hold a
        // HistoryVideoFragment.
        HistoryVideoFragment videoFragment = (HistoryVideoFragment) tabState.fragments.get(HistoryTab.TabType.VIDEO);
        if (videoFragment == null) {
            videoFragment = HistoryVideoFragment.newInstance();
        }
        videoTab.fragment = videoFragment;
        tabState.tabs.append(HistoryTab.TabType.VIDEO, videoTab);
        // 网址列表页
        HistoryTab websiteTab = tabState.tabs.get(HistoryTab.TabType.WEBSITE);
        if (websiteTab == null) {
            String title = tabState.resources.getString(R.string.history_tab_title_website);
            websiteTab = new HistoryTab("website", HistoryTab.TabType.WEBSITE, title);
        }
        HistoryWebsiteFragment websiteFragment = (HistoryWebsiteFragment) tabState.fragments.get(HistoryTab.TabType.WEBSITE);
        if (websiteFragment == null) {
            websiteFragment = HistoryWebsiteFragment.newInstance();
        }
        websiteTab.fragment = websiteFragment;
        tabState.tabs.append(HistoryTab.TabType.WEBSITE, websiteTab);
        // 更新UI
        HistoryPagerAdapter adapter = new HistoryPagerAdapter(fm, tabState.tabs);
        view.setPagerAdapter(adapter);
    }

    /**
     * 进入编辑模式
     */
    @Override
    public final void enterEditMode() {
        if (loading) {
            return;
        }
        HistoryAdapter adapter = (HistoryAdapter) tabState.getCurrentAdapter();
        // Edit mode starts only when the current tab has items; with an empty list dirty stays
        // false, so back still closes the page.
        if (adapter != null && !CollectionUtils.isEmpty(adapter.items)) {
            dirty = true;
            view.updateEditMode(true, tabState.getCurrentAdapter());
        }
    }

    /**
     * 未处于编辑模式时进入编辑模式
     */
    @Override
    public final void setAdapter(HistoryAdapter adapter) {
        // Switches only when the adapter is not yet editing, and sets dirty so a later
        // exitEditMode leaves edit mode instead of closing the page.
        if (!adapter.editMode) {
            view.updateEditMode(true, adapter);
            dirty = true;
        }
    }

    @Override
    public final void setPagerDragging(boolean isDragging) {
        loading = isDragging;
    }

    /**
     * 条目操作：编辑模式下刷新编辑状态，否则交给当前页处理
     */
    @Override
    public final void bindItem(HistoryItem item, HistoryAdapter adapter) {
        // In edit mode the view is refreshed from the adapter's selection state; otherwise the
        // item goes to the current tab's fragment.
        if (adapter.editMode) {
            view.updateEditMode(true, adapter);
        }
        else {
            // 更新item
            tabState.getCurrentFragment().onItemUpdated(item);
        }
    }

    /**
     * 页面切换
     */
    @Override
    public final void onPageSelected(int position) {
        // The pager position is stored directly as the tab type, which holds because both run 0
        // (video) and 1 (website).
        tabState.currentType = position;
    }

    /**
     * 登记tab对应的Fragment
     */
    @Override
    public final void onItemMenuClicked(int itemViewType, LazyPageFragment fragment) {
        // Keyed by the given type; attachFragmentManager reads these entries back to reuse
        // fragments.
        tabState.fragments.append(itemViewType, fragment);
    }

    /**
     * 退出编辑模式，不在编辑模式时关闭页面
     */
    @Override
    public final void exitEditMode() {
        // The cast needs the view to be a HistoryActivity, and it runs before the branch, so it
        // applies even when only edit mode ends.
        HistoryActivity activity = (HistoryActivity) view;
        // Pressing back after entering edit mode first clears the selection and leaves edit mode;
        // a second press finds dirty false and finishes the activity.
        if (dirty) {
            dirty = false;
            SelectableAdapter adapter = tabState.getCurrentAdapter();
            adapter.clearSelection();
            view.updateEditMode(false, adapter);
        }
        else {
            activity.finish();
        }
    }

    /**
     * 全选/取消全选
     */
    @Override
    public final void selectAll() {
        SelectableAdapter adapter = tabState.getCurrentAdapter();
        // A toggle: with 3 items all selected, allSelected is true and the selection is cleared;
        // with 2 of 3 selected, all become selected. The view stays in edit mode either way.
        if (!adapter.allSelected) {
            adapter.selectAll();
        }
        else {
            adapter.clearSelection();
        }
        view.updateEditMode(true, adapter);
    }

    /**
     * 删除选中条目
     */
    @Override
    public final void deleteSelected() {
        HistoryAdapter adapter = (HistoryAdapter) tabState.getCurrentAdapter();
        // dirty is cleared before the empty check, so even a delete with nothing selected makes
        // the next exitEditMode close the page.
        dirty = false;
        HistoryListFragment fragment = tabState.getCurrentFragment();
        // A copy is taken because removeSelected later clears selectedItems, while the loader
        // keeps the list it was given.
        ArrayList<HistoryItem> selected = new ArrayList<>(adapter.selectedItems);
        if (CollectionUtils.isEmpty(selected)) {
            return;
        }
        // Storage is deleted first, then the same items are dropped from the adapter, then edit
        // mode ends and the blank view shows if no items are left.
        fragment.getLoader().deleteItems(selected);
        adapter.removeSelected();
        view.updateEditMode(false, adapter);
        fragment.showEmptyView(CollectionUtils.isEmpty(adapter.items));
        HistoryReporter.reportEvent(EventBuilder.create("videobox_history", "history_delete"));
    }
}
