/*
 * Hosts the search screen: a search bar with suggestion words, a search-history panel and a pager
 * of result tabs. The static start methods pack the initial text, hint, auto-search flag and click
 * type into intent extras, and onCreate reads them back. onCreate then wires the bar, suggestion
 * view and pager, and either shows history or delays an automatic search by 500 ms. Typing goes
 * through onQueryChanged to switch between history and suggestions. Submitting, or tapping a
 * suggestion, calls search, which opens URL-like text in a browser activity and otherwise records
 * the keyword, hides history and moves the pager to the "all" tab. keyword, startSearchText and
 * autoSearch are shared state that these paths read and clear.
 */
package com.eltetix.videobox.search.results;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.main.page.TabItem;
import com.eltetix.videobox.search.analytics.SearchAnalytics;
import com.eltetix.videobox.search.basic.SearchBarViewHolder;
import com.eltetix.videobox.search.history.SearchHistoryFragment;
import com.eltetix.videobox.search.history.SearchHistoryRepository;
import com.eltetix.videobox.search.results.tabs.SearchPagerBinding;
import com.eltetix.videobox.search.results.tabs.SearchTabsAdapter;
import com.eltetix.videobox.search.widget.SearchAssociativeWordView;
import com.eltetix.videobox.util.UrlUtils;
import com.eltetix.videobox.web.browser.BrowserActivity;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.UrlCodec;
import com.eltetix.x.commonui.view.ViewPagerEx;
import com.eltetix.x.commonui.widget.ErrorBlankView;
import com.eltetix.x.commonui.widget.ToastUtil;

public class SearchActivity extends AppCompatActivity {
    /**
     * Empty or null text turns automatic search off, so the screen opens with only the bar;
     * non-empty text is searched by the delayed runnable or the first page change in onCreate.
     */
    public static void start(Context context, String keyword, int clickType) {
        boolean autoSearch = !TextUtils.isEmpty(keyword);
        startWithAutoSearch(context, keyword, autoSearch, clickType);
    }

    /**
     * These extra keys must match the ones onCreate reads; a key that is missing there falls back
     * to click type 2 and no auto-search.
     */
    public static void startWithAutoSearch(Context context, String startSearchText, boolean autoSearch, int clickType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("start_search_text", startSearchText);
        intent.putExtra("is_auto_search", autoSearch);
        intent.putExtra("start_search_click_type", clickType);
        context.startActivity(intent);
    }

    /**
     * Sends only a hint and click type 6, the same type onSearchSubmitted uses when the hint word
     * is submitted; with no start text, onCreate never auto-searches.
     */
    public static void startWithHint(Context context, String hintText) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("start_search_hint_text", hintText);
        intent.putExtra("start_search_click_type", 6);
        context.startActivity(intent);
    }

    /**
     * Bound to the main looper so the delayed auto-search runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    //搜索栏
    public SearchBarViewHolder searchBarViewHolder;
    //搜索联想词view
    SearchAssociativeWordView associativeWordView;
    /**
     * Initial text from the intent; showHistory overwrites it with an empty string, which makes
     * isAutoSearchPending false from then on.
     */
    String startSearchText;
    private String startHintText;
    /**
     * Sent with each submit report; 2 is both the intent default and the value onSearchSubmitted
     * uses for text that is not the hint word.
     */
    int clickType = 2;
    boolean autoSearch = false;
    /**
     * Last text applied by a start or a suggestion click; onQueryChanged returns early when the
     * edited text equals it and clears it otherwise.
     */
    public String keyword;
    /**
     * Set only in onActivityResult for request code 10; while true, leaving this screen starts
     * MainActivity instead of finishing.
     */
    private boolean returnedFromMain;
    private boolean showHomeTabs;
    private SearchPagerBinding tabController;
    private ViewPagerEx viewPager;
    SearchTabsAdapter pagerAdapter;
    private SearchHistoryFragment historyFragment;

    public SearchActivity() {
        this.returnedFromMain = false;
        this.showHomeTabs = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_search, null);
        setContentView(contentView);

        Intent intent = getIntent();
        // Missing extras fall back to click type 2 and no auto-search, so a hint-only start never
        // searches by itself.
        clickType = intent.getIntExtra("start_search_click_type", 2);
        startSearchText = intent.getStringExtra("start_search_text");
        startHintText = intent.getStringExtra("start_search_hint_text");
        autoSearch = intent.getBooleanExtra("is_auto_search", false);

        View backIcon = findViewById(R.id.nav_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOrReturnToMain();
            }
        });

        // 顶部框，搜索栏
        searchBarViewHolder = new SearchBarViewHolder(findViewById(R.id.search_bar_view), startHintText);
        searchBarViewHolder.editText.requestFocus(); // 我们要显示键盘
        // The bar observes this activity's lifecycle until onDestroy removes it.
        getLifecycle().addObserver(this.searchBarViewHolder);
        if (!TextUtils.isEmpty(startSearchText)) {
            // keyword mirrors the start text, so a later onQueryChanged carrying the same text
            // returns before showing suggestions.
            keyword = startSearchText;
            searchBarViewHolder.setQuery(startSearchText);
            if (!autoSearch) {
                // 延迟400毫秒，确保 focus 处理完、键盘已经弹出；然后让已经设置输入框文字的光标，选定它的所有东西
                backIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchBarViewHolder.editText.selectAll();
                    }
                }, 400L);
            }
        }
        searchBarViewHolder.listener = new SearchBarViewHolder.SearchSubmitListener() {
            @Override
            public void onQueryChanged(String query) {
                // 如果没内容了，就显示热搜栏
                if (TextUtils.isEmpty(query)) {
                    // Clearing keyword means the next non-empty text refreshes the suggestions,
                    // even if it equals the old keyword.
                    keyword = "";
                    associativeWordView.hide();
                    showHistory("search_results");
                    searchBarViewHolder.setSearchButtonText(R.string.search_btn_search);
                    return;
                }

                // Only the button label follows the shape of the text here; search applies the
                // same URL test to choose between the browser and the result tabs.
                if (isUrl(query)) {
                    searchBarViewHolder.setSearchButtonText(R.string.search_btn_go);
                } else {
                    searchBarViewHolder.setSearchButtonText(R.string.search_btn_search);
                }

                // Text equal to the last applied keyword, such as one set by a suggestion click,
                // keeps the current results instead of reopening suggestions and history.
                if (query.equals(keyword)) {
                    return;
                }
                // Once the text differs from keyword, keyword is cleared, so coming back to the
                // same text later still refreshes suggestions.
                keyword = "";
                associativeWordView.setSearchKey(query);
                showHistory("search_results");
            }

            @Override
            public void onSearchSubmitted(String query, boolean isHintWord) {
                // With no network the submit stops after a toast and clickType stays unchanged.
                if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                    // 显示无网络，并返回
                    ToastUtil.showNoNetwork(SearchActivity.this);
                    return;
                }
                // 隐藏热搜、关闭键盘
                searchBarViewHolder.editText.clearFocus();
                // Example: submitting the hint word records type 6 and typed text records type 2;
                // the field is updated as well as passed on.
                clickType = isHintWord ? 6 : 2;
                search(query, clickType);
            }
        };

        associativeWordView = (SearchAssociativeWordView) findViewById(R.id.view_associative_word);
        associativeWordView.setOnSearchAssociativeWordClickedListener(new SearchAssociativeWordView.WordClickListener() {
            @Override
            public void onWordClick(String query) {
                // Setting keyword before setQuery makes an onQueryChanged for this text return
                // early, so suggestions are not shown over the results; suggestion clicks report
                // click type 4.
                keyword = query;
                searchBarViewHolder.setQuery(query);
                SearchActivity.this.hideKeyboard();
                search(query, 4);
            }
        });

        // view pager
        pagerAdapter = new SearchTabsAdapter(getSupportFragmentManager(), this);

        viewPager = (ViewPagerEx) findViewById(R.id.view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.main_view_pager_page_margin));
        // Every tab page stays alive offscreen, which keeps each result page, including the web
        // fragment that search looks up in the adapter's cache.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        // 处理滑动事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A page change before the 500 ms timer fires runs the pending auto-search at
                // once; autoSearch is then cleared either way, so the timer's runnable finds
                // nothing pending.
                if (isAutoSearchPending()) {
                    search(startSearchText, clickType);
                }
                autoSearch = false;

                // Pages that extend LazyPageFragment are told when they become selected.
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof LazyPageFragment) {
                    ((LazyPageFragment) fragment).onPageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 绑定 tab 控制器
        tabController = new SearchPagerBinding(pagerAdapter, viewPager);

        SearchPagerBinding tabController = SearchActivity.this.tabController;
        // A missing adapter counts as zero tabs, which replaces the pager with the blank error
        // view.
        int itemCount = tabController.adapter == null ? 0 : tabController.adapter.tabs.size();

        // 空布局
        if (itemCount == 0) {
            viewPager.setVisibility(View.GONE);

            // 空布局
            ViewStub blankViewLayout = (ViewStub) findViewById(R.id.error_blank_view_stub);
            // Making the stub visible inflates it, so error_blank_layout can only be found after
            // this line.
            blankViewLayout.setVisibility(View.VISIBLE);

            ErrorBlankView blankView = (ErrorBlankView) findViewById(R.id.error_blank_layout);
            blankView.setBlankViewType(0);
            blankView.setBlankContent(R.drawable.commonui_blank_ic_search,
                    R.string.search_no_related_content_found,
                    0);
        }
        // 如果启动的时候就有内容的话，就不显示热搜栏了
        if (isAutoSearchPending()) {
            hideHistory();
            hideKeyboard();
            showHomeTabs = false;
        } else {
            // With no pending auto-search, the history panel opens with a source tag taken from
            // the click type: -1 gives "browse", 9 gives "download", any other value gives
            // "search_box".
            showHistory(clickType == -1 ? "browse": clickType == 9 ? "download" : "search_box");
        }

        // Only the flag is checked here; the runnable repeats the full pending check because the
        // page listener or showHistory may have cleared that state during the delay.
        if (autoSearch) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAutoSearchPending()) {
                        search(startSearchText, clickType);
                    }
                    autoSearch = false;
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 销毁界面的处理
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping every queued message keeps the delayed auto-search from running after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (searchBarViewHolder != null) {
            getLifecycle().removeObserver(searchBarViewHolder);
        }
        super.onDestroy();
    }

    /**
     * 需要处理的后退键事件
     * 1. 如果当前的 fragment 支持后退键事件，就交给它处理
     * 2. 把要结束当前的 activity
     */
    @Override
    public void onBackPressed() {

        // If any part of the binding is missing, fragment stays null and back falls through to
        // leaving the screen.
        Fragment fragment = null;
        if (tabController != null && tabController.adapter != null && tabController.viewPager != null) {
            fragment = tabController.adapter.getItem(tabController.viewPager.getCurrentItem());
        }

        // 当前 fragment 已经处理了返回键
        if (fragment instanceof LazyPageFragment && ((LazyPageFragment) fragment).isLazyEnabled()) {
            return;
        }

        // 返回键要么回到主界面，要么就关闭当前界面
        finishOrReturnToMain();
    }

    /**
     * 如果需要返回到主界面，就启动主界面
     */
    final void finishOrReturnToMain() {
        // When returnedFromMain is set, MainActivity is started and this activity is not finished.
        if (!returnedFromMain) {
            finish();
        } else {
            MainActivity.startMainActivity(this);
        }
    }

    final boolean isAutoSearchPending() {
        // True only while start text exists and autoSearch is set; showHistory empties the text
        // and both auto-search paths clear the flag, so the initial search runs at most once.
        return !TextUtils.isEmpty(startSearchText) && autoSearch;
    }

    final void showHistory(String fromPage) {
        // 已经显示就算了
        if (historyFragment != null && historyFragment.isVisible()) {
            return;
        }
        // 清掉原来的东西
        startSearchText = "";
        // 显示搜索按钮
        searchBarViewHolder.setSearchButtonVisible(true);

        showHomeTabs = true;
        setHistoryVisible(true, fromPage);
    }

    /**
     * Creates the history fragment on the first show and after that only shows or hides it,
     * updating its fromPage tag on each show; hiding before it exists does nothing.
     * commitAllowingStateLoss lets these changes run even after state is saved.
     */
    private void setHistoryVisible(boolean visible, String fromPage) {
        if (visible) {
            if (historyFragment == null) {
                historyFragment = SearchHistoryFragment.dispatchVisible();
                historyFragment.fromPage = fromPage;
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_hot_search_fragment, historyFragment)
                        .commitAllowingStateLoss();
            } else {
                historyFragment.fromPage = fromPage;
                getSupportFragmentManager()
                        .beginTransaction()
                        .show(historyFragment)
                        .commitAllowingStateLoss();
            }
        } else if (historyFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(historyFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void hideHistory() {
        // Also hides the search button, which showHistory makes visible again.
        searchBarViewHolder.setSearchButtonVisible(false);
        setHistoryVisible(false, "");
    }

    public final void hideKeyboard() {
        // Does nothing while the search bar has not been built.
        if (searchBarViewHolder != null) {
            searchBarViewHolder.editText.clearFocus();
            searchBarViewHolder.hideKeyboard(this);
        }
    }

    public static boolean isUrl(String query) {
        return UrlUtils.isUrlLike(query);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 marks the return path; other results leave returnedFromMain
        // unchanged.
        if (requestCode == 10) {
            returnedFromMain = true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // 如果是点击动作，然后再隐藏键盘，否则不处理
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch-down, including one on the search bar, clears focus and hides the keyboard
            // before the event is dispatched.
            hideKeyboard();
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * 根据关键词搜索
     */
    public final void search(String keyword, int clickType) {
        String defTabKey = "";
        associativeWordView.hide();
        // URL-like input is saved to history, given an http prefix where needed and opened in
        // BrowserActivity; the immersive flag is passed when the URL contains xl_immersion=1.
        if (UrlUtils.isUrlLike(keyword)) {
            if (this.historyFragment != null) {
                this.historyFragment.fromPage = "browse";
            }
            SearchHistoryRepository.getInstance().addKeyword(keyword);
            String url = UrlUtils.ensureHttpPrefix(keyword);
            if (this != null) {
                BrowserActivity.startForResult(this,
                        url,
                        "search",
                        !TextUtils.isEmpty(url) && url.contains("xl_immersion=1") );
            }
            // Submit reports use 1 for the URL path and 2 for keyword searches, together with the
            // caller's click type.
            SearchAnalytics.reportSubmitClick(1, clickType, keyword);
        } else {
            // 把关键词同步给谷歌结果页
            if (tabController != null) {
                // Only the cached google tab is updated; if it is not created yet or not attached
                // to this activity, the keyword is still recorded but no page loads.
                Fragment fragment = tabController.adapter.fragmentCache.get("google");
                if (fragment instanceof SearchResultWebFragment) {
                    SearchResultWebFragment webFragment = (SearchResultWebFragment) fragment;
                    if (webFragment.getActivity() != null && webFragment.getActivity() instanceof SearchActivity) {
                        // The page reloads only when the keyword changed, so searching the same
                        // word twice loads once; the query is URL-encoded as UTF-8, and the
                        // loading view stays shown until onPageFinished hides it.
                        if (keyword != null && !keyword.equals(webFragment.keyword)) {
                            webFragment.keyword = keyword;
                            webFragment.loadingView.setVisibility(View.VISIBLE);
                            webFragment.webView.loadScript("https://www.google.com/search?q=" + UrlCodec.encode(webFragment.keyword, "UTF-8") + "&ie=utf-8&oe=utf-8");
                        }
                        // A list_show event for the google tab goes to both reporters on every
                        // keyword search while that tab is attached, even when nothing reloads.
                        StatEvent statEvent = EventBuilder.create("videobox_search", "list_show");
                        statEvent.add("tabid", "google");
                        EventReporter.report(statEvent);
                        AppServerReporter.report(statEvent);
                    }
                }

            }
            SearchHistoryRepository.getInstance().addKeyword(keyword);
            SearchAnalytics.reportSubmitClick(2, clickType, keyword);
            hideHistory();
            // 默认切换到 all 标签
            if (TextUtils.isEmpty("")) {
                defTabKey = "all";
            }

            // 当前是否已经在目标 tab 上
            boolean onTargetTab;
            // Finds the tab whose index matches the pager position and compares its key with the
            // target key.
            if (tabController.viewPager != null
                    && tabController.adapter != null
                    && !TextUtils.isEmpty(defTabKey)) {
                SearchTabsAdapter adapter = tabController.adapter;
                int currentItem = tabController.viewPager.getCurrentItem();
                TabItem currentTab = null;
                for (int i = 0; i < adapter.tabs.size(); i++) {
                    if (adapter.tabs.get(i).index == currentItem) {
                        currentTab = adapter.tabs.get(i);
                        break;
                    }
                }
                onTargetTab = defTabKey.equals(currentTab.key);
            } else {
                onTargetTab = false;
            }

            // The pager does not reselect the page it is already on, so the page's onPageSelected
            // is called directly here instead.
            if (onTargetTab) {
                int index;
                if (tabController.adapter != null && !TextUtils.isEmpty(defTabKey)) {
                    index = tabController.adapter.findTab(defTabKey).index;
                } else {
                    index = -1;
                }
                Fragment fragment = pagerAdapter.getItem(index);
                if (fragment instanceof LazyPageFragment) {
                    ((LazyPageFragment) fragment).onPageSelected(index);
                }
                return;
            }

            // 切换到目标 tab
            if (tabController.viewPager != null && tabController.adapter != null) {
                TabItem targetTab = tabController.adapter.findTab(defTabKey);
                if (targetTab != null) {
                    tabController.viewPager.setCurrentItem(targetTab.index, false);
                }
            }
        }
    }

}
