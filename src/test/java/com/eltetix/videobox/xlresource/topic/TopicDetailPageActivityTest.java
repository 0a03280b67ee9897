/*
 * Tests the topic detail page opened by id. Each test loads topics.json into the server, then a
 * bare host activity calls startTopicById, and the page is built from the intent that call
 * recorded. One test checks the first page of 15 items, a load-more to 20, the end of paging and a
 * tap on a cell; the other serves an unparseable body to get the error view, then retries with
 * good data. Private fields of the page and the list are read through HomeTestSupport.field.
 */
package com.eltetix.videobox.xlresource.topic;

import com.eltetix.videobox.settings.TestEnv;
import com.eltetix.videobox.app.StartupTestSupport;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltetix.common.model.MediaItem;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.HomeTestSupport;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.x.commonui.widget.ErrorBlankView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the topic page opened by id (push, deep link), its paged grid, taps and the error view. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailPageActivityTest {
    private static AppServer server;

    /** Before the Application starts, so its start points the app (image loading too) at the stand-in. */
    @BeforeClass
    public static void startServer() {
        server = StartupTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartupTestSupport.stopServer(server);
    }

    /** A topic of 20 videos, so the grid needs a second page of 15. */
    private static final String TOPICS = "[{\"theme_id\": \"t4\", \"type\": \"topic\", \"topic_type\": 2,"
            + " \"title\": \"Twenty videos\", \"cover_pic\": \"http://img.example/topic/t4.png\", \"description\": \"\","
            + " \"create_time\": 1767225600, \"resource_ids\": [\"v1\", \"v2\", \"v3\", \"v4\", \"v5\", \"v6\", \"v7\","
            + " \"v8\", \"v9\", \"v10\", \"v11\", \"v12\", \"v1\", \"v2\", \"v3\", \"v4\", \"v5\", \"v6\", \"v7\", \"v8\"]}]";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.init();
        // Set again in every setUp because the server is shared, so the "broken" body one test
        // serves does not leak into the next.
        server.putData("topics.json", TOPICS);
        // A bare Activity acts as the caller, whose started intents the shadow records.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * "push" is the from value; building the page from the recorded intent lets it read the id
     * from the extras.
     */
    private TopicDetailPageActivity openById(String id) {
        TopicDetailPageActivity.startTopicById(host, id, "push");
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TopicDetailPageActivity.class, intent).setup().get();
    }

    @Test
    public void summaryThenNextPageUntilEndAndTapOpensVideo() throws Exception {
        final TopicDetailPageActivity page = openById("t4");
        final TopicAdapter adapter = (TopicAdapter) HomeTestSupport.field(page, "adapter");
        // 20 resource ids, with ids repeated, against a first page of 15: the count follows the
        // list length, not the distinct ids, so 15 now and 5 more after load-more.
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 15));
        assertEquals("Twenty videos", adapter.topicInfo.title);
        assertTrue(textShown(page.findViewById(R.id.nav_bar), "Twenty videos"));
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());

        // Load more brings the last five, and the end turns load more off.
        RefreshExRecyclerView list = page.findViewById(R.id.recyclerView);
        ((RefreshExRecyclerView.OnLoadMoreListener) HomeTestSupport.field(list, "refreshListener")).onLoadMore();
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 20));
        assertFalse((Boolean) HomeTestSupport.field(list, "loadMoreEnabled"));

        // A tap on a cell opens that video's detail page.
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(cell, 1);
        cell.itemView.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoDetailPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v2", ((MediaItem) detail.getParcelableExtra("video_info")).getId());
        assertEquals("topic_video", detail.getStringExtra("from"));
    }

    @Test
    public void failedSummaryShowsErrorViewAndRetryLoads() throws Exception {
        // Not JSON, so the summary load fails and the error view is shown.
        server.putData("topics.json", "broken");
        final TopicDetailPageActivity page = openById("t4");
        final ErrorBlankView error = page.findViewById(R.id.error_blank_layout);
        assertTrue(TestEnv.await(() -> error.getVisibility() == View.VISIBLE));

        server.putData("topics.json", TOPICS);
        // The retry reloads from the server, which by now serves the good topic again.
        error.getActionButton().performClick();
        final TopicAdapter adapter = (TopicAdapter) HomeTestSupport.field(page, "adapter");
        assertTrue(TestEnv.await(() -> adapter.getItemCount() == 15));
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Depth-first search: true at the first TextView whose text equals the given text; views that
     * hold no text give false.
     */
    private static boolean textShown(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (textShown(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
