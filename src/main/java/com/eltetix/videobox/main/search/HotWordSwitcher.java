/*
 * Rotates hot search keywords through a TextSwitcher and opens search when a given view is tapped.
 * The word list is copied once from GlobalConfig at construction. showNextWord advances a cyclic
 * index, and HotWordTask posts it to the switcher's UI thread from a Timer. currentIndex marks the
 * word on screen, so a tap starts search with that word as the hint, or plain search when the list
 * is empty. The timer, task, interval and paused flag are public fields, and this class itself
 * never schedules the task on the timer.
 */
package com.eltetix.videobox.main.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.eltetix.videobox.R;
import com.eltetix.videobox.config.GlobalConfig;
import com.eltetix.videobox.search.params.SearchQuery;
import com.eltetix.videobox.search.results.SearchActivity;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 热词滚动控件
 *
 */
public final class HotWordSwitcher {

    public List<SearchQuery> hotWords = new ArrayList<>();

    public TextSwitcher switcher;

    public Timer timer = new Timer();
    public HotWordTask task;
    /**
     * Interval in milliseconds, where 30000 means 30 seconds. It is not read within this class.
     */
    public int intervalMillis = 30000;
    public boolean paused = false;
    private int nextIndex = 0;
    /**
     * Index of the word currently displayed. nextIndex holds the index that the next showNextWord
     * call will display.
     */
    int currentIndex = 0;
    public long lastRefreshTime;

    /**
     * 构造器
     * @param context 上下文
     * @param container 包裹控件
     */
    public HotWordSwitcher(final Context context, TextSwitcher container, final View clickTarget) {
        this.switcher = container;

        hotWords.addAll(GlobalConfig.getInstance().rollingHotwords.words);

        this.switcher.setInAnimation(context, R.anim.search_hot_word_in);
        this.switcher.setOutAnimation(context, R.anim.search_hot_word_out);
        // The factory supplies the TextViews that the TextSwitcher alternates between. The hint
        // text shows until a word is set.
        this.switcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView tv = new TextView(context);
                tv.setTextColor(context.getResources().getColor(R.color.setting_notification_item_des_color));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.setHintTextColor(context.getResources().getColor(R.color.commonui_text_color_secondary));
                tv.setMaxLines(1);
                // valueOf("END") resolves to TruncateAt.END, so long words end in an ellipsis.
                tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                tv.setHint(R.string.home_search_hint);
                return tv;
            }
        });

        if (null != clickTarget) {
            clickTarget.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no network, only a toast is shown: no event is reported and search is
                    // not opened.
                    if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                        ToastUtil.showNoNetwork(v.getContext());
                        return;
                    }

                    StatEvent builder2 = EventBuilder.create("videobox_search", "search_box_click");
                    EventReporter.report(builder2);
                    AppServerReporter.report(builder2);

                    // Before showNextWord first runs, currentIndex is 0, so a tap uses the first
                    // word even if it is not yet displayed.
                    if (hotWords.size() > 0) {
                        String hint = hotWords.get(currentIndex).keyword;
                        SearchActivity.startWithHint(context, hint);
                    } else {
                        SearchActivity.start(context, "", 0);
                    }
                }
            });
        }
    }

    public final void showNextWord() {
        if (null != switcher && hotWords.size() > 0) {
            // Example with three words: successive calls show indices 0, 1, 2, 0, and so on, with
            // nextIndex wrapping to 0 once it reaches 3.
            currentIndex = nextIndex;

            switcher.setText(hotWords.get(currentIndex).keyword);

            nextIndex++;
            if (nextIndex >= hotWords.size()) {
                nextIndex = 0;
            }
        }
    }

}
