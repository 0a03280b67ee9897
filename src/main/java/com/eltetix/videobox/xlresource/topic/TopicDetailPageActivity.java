/*
 * Screen that shows one topic's media items in a two-column list and pages in more items as the
 * user scrolls. onCreate takes the topic, or only its id, from the intent and sets up views and
 * the adapter. It registers TopicNetDataFetcher as a lifecycle observer, sets the callback, then
 * calls loadData. Requests are built on a pool thread and queued on the fetcher.
 * TopicNetDataFetcher.notifyDataResponse records the next offset and posts the result to
 * dataListener on the main thread. dataListener binds the topic on the first response, appends
 * items and updates the loading, end-of-list and error states. onStop flushes any batched item
 * reports.
 */
package com.eltetix.videobox.xlresource.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.R;
import com.eltetix.videobox.report.DeduplicatingBatcher;
import com.eltetix.videobox.util.ErrorViewHelper;
import com.eltetix.videobox.xlui.recyclerview.GridSpacingDecoration;
import com.eltetix.videobox.xlui.recyclerview.OnRetryListener;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.commonui.widget.ErrorBlankView;
import com.eltetix.x.commonui.widget.NavigationTitleBar;

import org.json.JSONObject;

import java.util.List;

public class TopicDetailPageActivity extends FragmentActivity {
    private TopicNetDataFetcher dataFetcher = new TopicNetDataFetcher();
    /**
     * Receives every summary and page result on the main thread. isRefresh is true only for the
     * summary request made when the intent carried just an id.
     */
    private TopicNetDataFetcher.Callback dataListener = new TopicNetDataFetcher.Callback() {
        @Override
        public final void onDataResult(boolean isRefresh, TopicNetDataFetcher.TopicResponse result, boolean isError) {
            // Returns before touching any views if the adapter has not been created yet.
            if (TopicDetailPageActivity.this.adapter == null) {
                return;
            }

            if (TopicDetailPageActivity.this.loadingView != null) {
                TopicDetailPageActivity.this.loadingView.setVisibility(View.GONE);
            }

            // The footer spinner is stopped for every result, whether it succeeded or failed.
            TopicDetailPageActivity.this.recyclerView.setLoadMoreRefreshing(false);
            if (result != null) {
                if (result.isSuccess()) {
                    // Only the summary response replaces the topic and binds the title and list.
                    // If the fetcher dropped an unsupported topic, this becomes null and nothing
                    // is shown.
                    if (isRefresh) {
                        TopicDetailPageActivity.this.topic = result.topic;
                        TopicDetailPageActivity.this.bindTopic(TopicDetailPageActivity.this.topic);
                    }

                    if (TopicDetailPageActivity.this.topic != null) {
                        Topic topic = TopicDetailPageActivity.this.topic;
                        List<MediaItem> items = result.items;
                        if (items != null) {
                            // Page items are appended to the topic's own list. The adapter reads
                            // that list through topicInfo, so the adapter and the item reporter
                            // must both be pointed at it before the list is refreshed.
                            topic.items.addAll(items);
                        }

                        TopicAdapter adapter = TopicDetailPageActivity.this.adapter;
                        adapter.topicInfo = adapter.reporter.topicInfo = TopicDetailPageActivity.this.topic;
                        adapter.notifyDataSetChanged();
                    }
                }
                // is_end turns off load-more, so no further page request starts after the last
                // page.
                if (result.isEnd) {
                    TopicDetailPageActivity.this.recyclerView.setLoadMoreRefreshEnabled(false);
                }
            }

            // When rows are already shown, a failed request is reported in the list footer
            // instead. showErrorView below handles the empty-list case.
            if (isError && TopicDetailPageActivity.this.adapter.getItemCount() != 0) {
                TopicDetailPageActivity.this.recyclerView.setLoadErrorShowing(true);
            }

            TopicDetailPageActivity.this.showErrorView(isError);
        }
    };


    private RefreshExRecyclerView recyclerView;
    private NavigationTitleBar titleBar;
    private TopicAdapter adapter;
    ErrorBlankView errorView;

    private String from;
    private String topicId;
    private Topic topic;

    private View loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A full topic in the extras takes precedence. Its id is then used for paging, and the
            // summary request is skipped.
            topic = intent.getParcelableExtra("extra_topic");
            if (topic == null) {
                topicId = intent.getStringExtra("extra_topic_id");
            } else{
                topicId = topic.id;
            }
            from = intent.getStringExtra("extra_from");
        }
        setContentView(R.layout.activity_topic_detail_page);

        errorView = (ErrorBlankView) findViewById(R.id.error_blank_layout);

        titleBar = (NavigationTitleBar) findViewById(R.id.nav_bar);
        titleBar.setOnBackClick(new View.OnClickListener() {
            public final void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("");

        loadingView = findViewById(R.id.loading_view);

        recyclerView = (RefreshExRecyclerView) findViewById(R.id.recyclerView);

        // Scrolling to the end triggers loadNextPage, which reads the fetcher's current offset.
        recyclerView.setLoadMoreRefreshEnabled(true);
        recyclerView.setOnRefreshListener(new RefreshExRecyclerView.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                loadNextPage();
            }
        });

        adapter = new TopicAdapter();
        adapter.setHasStableIds(true);
        // Binds at once when the intent carried the topic. With only an id, binding waits for the
        // summary response.
        bindTopic(topic);

        // The fetcher is added as an observer and given its listener before loadData, so the first
        // result has a receiver.
        getLifecycle().addObserver(dataFetcher);
        dataFetcher.listener = dataListener;

        loadData();
    }

    /**
     * Shows the full-screen loader and either requests the topic summary by id or, once the topic
     * is known, the next page. With neither a topic nor an id, nothing is requested and the loader
     * stays visible.
     */
    final void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        if (topic == null) {
            if (!TextUtils.isEmpty(topicId)) {
                TopicNetDataFetcher fetcher = dataFetcher;
                final String  topicId =  this.topicId;

                {
                    final TopicNetDataFetcher f = fetcher;
                    // The URL and request are built off the main thread. The response is passed to
                    // notifyDataResponse with first set to true, so the callback treats it as the
                    // refresh.
                    ThreadPools.execute(new Runnable() {
                        public final void run() {
                            final String url = TopicNetDataFetcher.buildThemeSummaryUrl(topicId);
                            final TopicNetDataFetcher fetcher = f;
                            JsonObjectBodyRequest request = new JsonObjectBodyRequest(url, new com.android.volley.Response.Listener<JSONObject>() {
                                public final void onResponse(JSONObject response) {
                                    final TopicNetDataFetcher.TopicResponse result = TopicNetDataFetcher.parseTopicResponse(response);

                                    TopicNetDataFetcher.notifyDataResponse(fetcher, result, false, true);
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                                public final void onErrorResponse(VolleyError error) {
                                    TopicNetDataFetcher.notifyDataResponse(fetcher, null, true, true);
                                }
                            }, (byte) 0);
                            f.addToQueue(request);
                        }
                    });
                }
            }
        } else {
            loadNextPage();
        }
    }

    /**
     * Sets the title and attaches the grid layout, spacing and adapter to the list. It also sets
     * the footer retry action and reports one topic_detail_show event to both reporters.
     */
    private void bindTopic(Topic topic) {
        if (topic == null) {
            return;
        }
        titleBar.setTitle(topic.title);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        GridSpacingDecoration.SpacingConfig config = new GridSpacingDecoration.SpacingConfig();
        config.spanCount = layoutManager.getSpanCount();
        // Spacing values are given in dp and converted to pixels for the current screen.
        config.spacing = DensityUtils.dpToPx(this, 5.0F);
        config.middleBottomOffset = DensityUtils.dpToPx(this, 16.0F);
        GridSpacingDecoration decoration = new GridSpacingDecoration(config);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreErrorClickListener(new OnRetryListener() {
            public final void onRetry() {
                loadNextPage();
            }
        });

        if (topic != null) {
            StatEvent event = EventBuilder.create("videobox_topic_page", "topic_detail_show");
            {
                event.add("id", topic.id);
                event.add("title", topic.title);

                EventReporter.report(event);
                AppServerReporter.report(event);
            }
        }
    }

    /**
     * Requests the page at the fetcher's current offset for the known topic. The result is sent
     * with first set to false, so the callback only appends items and does not rebind. Without a
     * topic it does nothing.
     */
    final void loadNextPage() {
        if (topic == null) {
            return;
        }
        TopicNetDataFetcher fetcher = dataFetcher;
        final String  topicId =  topic.id;
        {
            final TopicNetDataFetcher f = fetcher;
            ThreadPools.execute(new Runnable() {
                public final void run() {
                    final String url = TopicNetDataFetcher.buildThemeListUrl(f, topicId);
                    final TopicNetDataFetcher fetcher = f;
                    JsonObjectBodyRequest request = new JsonObjectBodyRequest(url, new com.android.volley.Response.Listener<JSONObject>() {
                        public final void onResponse(JSONObject response) {
                            final TopicNetDataFetcher.TopicResponse result = TopicNetDataFetcher.parseTopicResponse(response);


                            TopicNetDataFetcher.notifyDataResponse(fetcher, result, false, false);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        public final void onErrorResponse(VolleyError error) {
                            TopicNetDataFetcher.notifyDataResponse(fetcher, null, true, false);
                        }
                    }, (byte) 0);
                    f.addToQueue(request);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeduplicatingBatcher reporter = adapter.reporter;
        // Pending batched reports are sent and cleared when the screen stops, so they are not lost
        // or sent twice on a later flush.
        if (reporter.batchMode && reporter.pending.size() > 0) {
            reporter.onBatch(reporter.pending);
            reporter.pending.clear();
        }
    }

    /**
     * Opens the screen with a full topic, so no summary request is needed. A null topic is
     * ignored.
     */
    public static void startTopic(Context context, Topic topic, String from) {
        if (topic == null) {
            return;
        }

        Intent intent = new Intent(context, TopicDetailPageActivity.class);
        intent.putExtra("extra_topic", topic);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with only an id, so the summary is fetched first. An empty id is ignored.
     */
    public static void startTopicById(Context context, String topicId, String from) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }

        Intent intent = new Intent(context, TopicDetailPageActivity.class);
        intent.putExtra("extra_topic_id", topicId);
        intent.putExtra("extra_from", from);
        if (!(context instanceof Activity)) {
            // Android requires NEW_TASK when starting an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * ErrorViewHelper chooses the blank or error state from the error flag and whether the adapter
     * is empty. Its retry hides the view and calls loadData again, which asks for the summary if
     * the topic is still unknown and otherwise for the next page.
     */
    private void showErrorView(boolean isError) {
        if (errorView != null && recyclerView != null) {
            boolean isEmpty = adapter.getItemCount() == 0;
            ErrorViewHelper.showErrorView(errorView, isError, isEmpty, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    errorView.setVisibility(View.GONE);
                    loadData();
                }
            });
        }
    }
}
