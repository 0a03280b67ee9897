/*
 * Shows stored search keywords as a horizontal row of tappable words, newest first, and hides
 * itself when there are none. On construction it registers a change listener with the shared
 * SearchHistoryRepository and reloads after every change. A reload queries the repository on its
 * read executor, then rebuilds the word views on the main thread through a Handler. The clear
 * button wipes the repository and hides the layout. Word taps go to the OnWordClickListener. The
 * change listener stays registered until an owner removes it, as SearchHistoryFragment does in
 * onDestroy.
 */
package com.eltetix.videobox.search.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetix.common.database.model.SearchHistory;
import com.eltetix.videobox.R;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryLayoutNew extends LinearLayout {

    /**
     * The same singleton instance is shared with every other user of search history.
     */
    SearchHistoryRepository repository = SearchHistoryRepository.getInstance();
    OnWordClickListener listener;
    /**
     * Kept in a field so the owner can pass this exact instance to removeListener.
     */
    SearchHistoryRepository.OnHistoryChangeListener historyListener;
    /**
     * Bound to the main looper because repository callbacks arrive on database executor threads,
     * and views must be changed on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HorizontalScrollView scrollView;
    private LinearLayout wordContainer;

    public SearchHistoryLayoutNew(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistoryLayoutNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHistoryLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here; the layout is inflated directly into this view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_history_1, this);
        setOrientation(LinearLayout.VERTICAL);

        //清空历史记录点击事件
        findViewById(R.id.tv_clear_history).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear does not fire change listeners, so the layout hides itself here instead of
                // waiting for a reload.
                repository.clear();
                setVisibility(GONE);
                StatEvent builder = EventBuilder.create("videobox_search", "clean_rec_click");
                EventReporter.report(builder);
                AppServerReporter.report(builder);
            }
        });

        //历史记录变化事件
        historyListener = new SearchHistoryRepository.OnHistoryChangeListener() {
            @Override
            public void onHistoryChanged() {
                loadHistory();
            }
        };
        // Registering before the child views are found is fine, because reload results are posted
        // to the main thread and run only after this constructor returns.
        repository.addListener(historyListener);

        scrollView = (HorizontalScrollView) findViewById(R.id.sv_history);
        wordContainer = (LinearLayout) findViewById(R.id.layout_history_word_list);

        loadHistory();
    }

    private void loadHistory() {
        repository.query(new SearchHistoryRepository.OnHistoryLoadedListener() {
            @Override
            public void onHistoryLoaded(List<SearchHistory> searchHistoryList) {
                // Keywords are copied into plain strings on the worker thread, so only this list
                // is passed to the main thread.
                final List<String> wordList = new ArrayList<>();
                for (SearchHistory history : searchHistoryList) {
                    wordList.add(history.getKeyword());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The whole layout is visible only while there is at least one word.
                        setVisibility(wordList.size() > 0 ? VISIBLE : GONE);
                        // The row is rebuilt from scratch on each load, and all words share one
                        // params object with a fixed height and right margin.
                        wordContainer.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                getResources().getDimensionPixelSize(R.dimen.search_history_item_height));
                        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.search_history_item_right_margin);
                        for (final String word : wordList) {
                            // Inflated with no parent, so the size and margin come from the shared
                            // params passed to addView.
                            TextView wordTv = (TextView) inflater.inflate(R.layout.layout_search_words_flow_item, null);
                            wordTv.setText(word);
                            wordContainer.addView(wordTv, layoutParams);
                            wordTv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // setListener must have been called before a word is tapped.
                                    listener.onWordClick(word);
                                }
                            });
                        }
                        // Scrolls back to the start so the newest words are in view after each
                        // rebuild.
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        });
    }

    public void setListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
