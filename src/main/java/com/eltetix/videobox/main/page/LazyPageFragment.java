/*
 * Turns the fragment lifecycle, ViewPager visibility hints and show/hide changes into paired
 * onVisibleToUser and onInvisibleToUser callbacks for subclasses. onResume, setUserVisibleHint and
 * onHiddenChanged each call dispatchVisible or dispatchInvisible. Those two share the
 * visibleNotified flag, so each visible event is followed by at most one invisible event before
 * the next visible one. The boolean passed to each callback is true only on the first delivery of
 * that kind. newPage builds instances by reflection and stores a page index argument that onCreate
 * reads back.
 */
package com.eltetix.videobox.main.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一个兼容ViewPager和show/hide两种方式的Fragment懒加载方案
 * <p>
 * 继承自Fragment
 */

public class LazyPageFragment extends Fragment {
    /** Fragment当前是否处于resumed状态 */
    private boolean mResumed = false;
    /** 是否对用户可见 */
    protected boolean visibleNotified = false;

    /** 第一次对用户可见 */
    private boolean firstVisible = true;
    /** 第一次对用户不可见 */
    private boolean firstInvisible = true;
    /** 页面索引，用于调试日志 */
    protected int mPageIndex;

    /**
     * Visibility is reported only when the fragment is resumed, not hidden and marked visible to
     * the user, so this and setUserVisibleHint each cover the case where the other ran first.
     */
    @Override
    public void onResume() {
        super.onResume();


        mResumed = true;

        if (getUserVisibleHint() && !isHidden()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // Clearing mResumed blocks any later dispatchVisible until the next onResume. The hidden
        // state is not checked here, because dispatchInvisible acts only if a visible event was
        // sent.
        mResumed = false;

        if (getUserVisibleHint()) {
            dispatchInvisible();
        }
    }

    /**
     * 当前fragment是否可见，配合ViewPager使用的时候可用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        if (isVisibleToUser) {
            dispatchVisible();
        } else {
            dispatchInvisible();
        }
    }

    /**
     * 派发对用户可见事件
     */
    private void dispatchVisible() {
        // Requires mResumed, so a true hint or an unhide that arrives while paused is dropped
        // here.
        if (!visibleNotified && mResumed) {
            visibleNotified = true;

            // Example: the first show calls onVisibleToUser(true), and each later show after a
            // hide calls onVisibleToUser(false).
            if (firstVisible) {
                onVisibleToUser(true);
                firstVisible = false;
            } else {
                onVisibleToUser(false);
            }
        }
    }

    /**
     * 派发对用户不可见事件
     */
    private void dispatchInvisible() {
        // Guarded by visibleNotified, so repeated hides, pauses or false hints after one invisible
        // event do nothing.
        if (visibleNotified) {
            visibleNotified = false;

            if (firstInvisible) {
                onInvisibleToUser(true);
                firstInvisible = false;
            } else {
                onInvisibleToUser(false);
            }

        }
    }

    /**
     * 创建新的选项卡页面
     */
    public static LazyPageFragment newPage(Class<? extends LazyPageFragment> theClass, int pageIndex) {
        // If reflection fails, for example because there is no accessible no-arg constructor, the
        // method returns null and the arguments bundle is discarded.
        LazyPageFragment fragment = null;
        try {
            fragment = theClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // The capacity of 5 only sizes the bundle, which holds just page_index.
        Bundle arg = new Bundle(5);
        arg.putInt("page_index", pageIndex);

        if (fragment != null) {
            fragment.setArguments(arg);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mPageIndex stays 0.
        if (getArguments() != null) {
            mPageIndex = getArguments().getInt("page_index");
        }

    }

    /**
     * 加载布局
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 页面加载完毕
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 显示给用户时触发
     */
    public void onVisibleToUser(boolean isFirstTime) {
    }

    /**
     * 用户不可见触发
     */
    public void onInvisibleToUser(boolean isFirstTime) {
    }

    /**
     * 是否启用懒加载
     */
    public boolean isLazyEnabled() {
        // Always false in this class, and nothing in this class reads it.
        return false;
    }

    /**
     * 默认空实现，供子类覆盖
     */
    public void onPreload(boolean isPreload) {

    }

    /**
     * 当显示/隐藏被改变时调用这个方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unhiding still needs mResumed, so a fragment shown while paused reports visible only on
        // its next onResume.
        if (hidden) {
            dispatchInvisible();
        } else {
            dispatchVisible();
        }
    }

    /**
     * 当页面切换改变
     */
    public void onPageSelected(int position) {
    }
}
