/*
 * A dialog activity that lists the videos sniffed from a page URL and lets the user play or
 * download the selected one. Items come from the intent's data list or, when that is absent, from
 * the SniffTask kept in the task map under the URL. Any task found gets a listener that pushes new
 * lists into the adapter and ends the loading animation. Items that arrive without a task and
 * without a size are probed with Sniffer requests whose Content-Length fills in fileSize. Play and
 * download both finish the dialog, and onDestroy cancels probes, pending posts and the task
 * listener.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.common.datalogic.download.DownloadTask;
import com.eltetix.videobox.R;
import com.eltetix.videobox.crack.engine.CrackResultHolder;
import com.eltetix.videobox.crack.player.CrackPlaySource;
import com.eltetix.videobox.crack.player.PlaylistItems;
import com.eltetix.videobox.myfiles.DownloadLauncher;
import com.eltetix.videobox.web.browser.sniff.request.Sniffer;
import com.eltetix.videobox.web.browser.sniff.request.SniffManager;
import com.eltetix.x.common.util.MimeTypeUtils;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SniffVideoDetailActivity extends BaseDialogActivity implements View.OnClickListener {
    static final String TAG = SniffVideoDetailActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ImageView coverView;
    private TextView titleView;
    ImageView loadingView;
    AnimationDrawable loadingAnimation;
    VideoListAdapter adapter;
    View playButton;
    View downloadButton;
    /**
     * Null when items came from the intent or no task exists for the URL; also cleared in
     * onDestroy.
     */
    @Nullable
    SniffTask task;
    private String url;
    private String from;
    /**
     * Holds this activity's size probes; every request in activeRequests is cancelled in
     * onDestroy.
     */
    private SniffManager requestQueue = new SniffManager();
    /**
     * Probe callbacks post adapter refreshes through this main-looper handler, so
     * notifyDataSetChanged runs on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 1 selects the crack-aware play and download paths. createIntent never writes the mode extra,
     * so the start methods below always yield 0.
     */
    private int mode = 0;
    /**
     * Set by updateHeader and used as the base of the download file name.
     */
    private String title;

    /**
     * Returns without starting anything when the list is null or empty or context is null. The
     * list is copied into an ArrayList because the parcelable-list extra requires that type.
     */
    public static void start(Context context, String url, List<SniffData> list, String from) {
        if (list == null || list.size() <= 0 || context == null) {
            return;
        }
        ArrayList<SniffData> videos = new ArrayList<SniffData>(list);
        Intent intent = createIntent(context, url, from);
        intent.putParcelableArrayListExtra("data", videos);
        context.startActivity(intent);
        SniffReporter.reportChooseShow(url, from);
    }

    /**
     * Starts without a list, so onCreate falls back to the task stored for the URL.
     */
    public static void start(Context context, String url, String from) {
        if (context == null) {
            return;
        }
        context.startActivity(createIntent(context, url, from));
        SniffReporter.reportChooseShow(url, from);
    }

    @NonNull
    private static Intent createIntent(Context context, String url, String from) {
        Intent intent = new Intent(context, SniffVideoDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sniff_video_detail);
        setFinishOnTouchOutside(true);

        coverView = (ImageView) findViewById(R.id.image_icon);
        titleView = (TextView) findViewById(R.id.title);
        loadingView = (ImageView) findViewById(R.id.iv_loading);

        playButton = findViewById(R.id.play_btn);
        downloadButton = findViewById(R.id.download_btn);

        playButton.setOnClickListener(this);
        // Both buttons stay disabled until some list reaches the adapter, so a click always comes
        // after items were shown.
        playButton.setEnabled(false);
        downloadButton.setOnClickListener(this);
        downloadButton.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.sniff_video_detail_recycle_view);
        adapter = new VideoListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The list's height is set explicitly by adjustRecyclerHeight.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            from = intent.getStringExtra("from");
            mode = intent.getIntExtra("mode", 0);
            ArrayList<SniffData> list = intent.getParcelableArrayListExtra("data");
            // An empty intent list is treated the same as a missing one.
            if (list == null || list.isEmpty()) {
                list = null;
                task = com.eltetix.videobox.web.browser.sniff.SniffManager.getInstance().taskMap.get(url);
                if (task != null) {
                    // A finished task's videos are copied and deduplicated in place; an empty
                    // result leaves list null, so setItems does nothing.
                    if (task.finished) {
                        SniffResult result = task.sniffResult;
                        if (result != null && result.videos.size() > 0) {
                            list = new ArrayList<>(result.videos);
                            SniffTask.dedupe(list);
                        }
                    } else {
                        // The partial results are copied while holding the monitor of
                        // task.runningItems, so the copy is consistent only if writers to results
                        // hold the same lock.
                        synchronized (task.runningItems) {
                            list = new ArrayList<>(task.results);
                        }
                        // With no partial items yet, the header is still filled from the task's
                        // result, so cover and title show during loading.
                        if ((list == null || list.isEmpty()) && task.sniffResult != null) {
                            updateHeader(task.sniffResult.videos);
                        }
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setImageResource(R.drawable.commonui_loading_dot_anim_list);
                        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
                        if (loadingAnimation != null) {
                            loadingAnimation.start();
                        }
                    }

                    // Installed for finished and unfinished tasks alike; the task keeps it until
                    // onDestroy clears it.
                    task.listener = new SniffListener() {
                        @Override
                        public void onSniffResult(List<SniffData> list) {
                            adapter.setVideos(list);
                            // Re-pick the default item unless the user's own choice is still in the list
                            if (adapter.videos != null && !adapter.videos.isEmpty()
                                    && (adapter.selected == null || !adapter.videos.contains(adapter.selected)
                                    || !adapter.selectionChanged)) {
                                // Example: the user picked item B (selectionChanged true) and B is
                                // still in the new list, so B stays. If B dropped out, a default
                                // is chosen using B's display name.
                                adapter.selected = VideoListAdapter.chooseDefault(adapter.videos,
                                        adapter.selected != null ? adapter.selected.getDisplayName() : "");
                            }
                            adapter.notifyDataSetChanged();
                            // list is dereferenced here, so the task must deliver a non-null list.
                            adjustRecyclerHeight(list.size());
                            playButton.setEnabled(true);
                            downloadButton.setEnabled(true);

                            if (loadingAnimation != null) {
                                loadingAnimation.stop();
                            }
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSniffUpdate(List<SniffData> list) {
                            adapter.setVideos(list);
                            adapter.notifyDataSetChanged();
                            adjustRecyclerHeight(list.size());
                            playButton.setEnabled(true);
                            downloadButton.setEnabled(true);
                        }
                    };
                }
            }
            setItems(list);
        }
    }

    /**
     * Null or empty input leaves the dialog untouched, with buttons still disabled.
     */
    private void setItems(List<SniffData> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        updateHeader(items);
        adjustRecyclerHeight(items.size());
        adapter.setVideos(items);
        adapter.notifyDataSetChanged();
        playButton.setEnabled(true);
        downloadButton.setEnabled(true);
        // Size probes run only for lists that came without a task, one Sniffer per item whose
        // fileSize is zero or negative.
        if (task == null) {
            for (final SniffData item : items) {
                if (item.fileSize <= 0) {
                    final Sniffer request =
                            new Sniffer(item.url, new Sniffer.SniffCallback() {
                                @Override
                                public void onSniffed(final Sniffer s) {
                                    // Only a 200 reply with headers is used. A missing or
                                    // non-numeric Content-Length makes parseLong throw
                                    // NumberFormatException, which is caught, so fileSize keeps
                                    // its old value.
                                    if (s.statusCode == HttpURLConnection.HTTP_OK && s.headers != null) {
                                        try {
                                            final long size = Long.parseLong(s.headers.get("Content-Length"));
                                            item.fileSize = size;
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        } catch (NumberFormatException e) {
                                        }
                                    }
                                }
                            });
                    requestQueue.start(request);
                }
            }
        }
    }

    private void updateHeader(List<SniffData> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The cover comes from the first item only. Without an image the default background is
        // shown directly, and Glide uses the same background as placeholder and on error.
        String cover = items.get(0).image;
        int width = getResources().getDimensionPixelSize(R.dimen.sniff_video_detail_image_width);
        int height = getResources().getDimensionPixelSize(R.dimen.sniff_video_detail_image_height);
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).override(width, height).placeholder(R.drawable.sniff_video_bg).error(R.drawable.sniff_video_bg).into(coverView);
        } else {
            coverView.setImageResource(R.drawable.sniff_video_bg);
        }
        title = ResolutionUtils.firstTitle(items);
        titleView.setText(title);
    }

    private void adjustRecyclerHeight(int size) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // One to four items get exactly that many rows; zero items, or five and more, get five
        // rows, so longer lists scroll. Example: with a 48 px row, 3 items give 144 px and 8 items
        // give 240 px.
        if (size > 0 && size < 5) {
            params.height = size * getResources().getDimensionPixelSize(R.dimen.sniff_video_detail_item_height);
        } else {
            params.height = getResources().getDimensionPixelSize(R.dimen.sniff_video_detail_item_height) * 5;
        }
        recyclerView.setLayoutParams(params);
    }

    @Nullable
    private CrackResultHolder getPlayInfo() {
        // Null unless a task with a result is attached.
        return task != null && task.sniffResult != null ? (task.sniffResult.crackResult) : null;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Clicks from any view other than the two buttons are ignored, and a click with no
        // selected item does nothing.
        if (i != R.id.download_btn) {
            if (i != R.id.play_btn) {
                return;
            }
            SniffData video = adapter.selected;
            if (video == null) {
                return;
            }
            SniffReporter.reportChooseClick(video.url, "play", video.getDisplayName(), from);

            // In mode 1 the page URL, held here in the local title, is both the play URL and the
            // referrer, and the selected video travels inside a crack play source.
            if (mode == 1) {
                String title = SniffVideoDetailActivity.this.url;
                VodParam param = new VodParam();

                param.url = title;
                param.imageUrl = video.image;
                param.refUrl = title;
                param.title = video.title;
                param.videoFrom = "xt_float";
                param.playType = 3;
                param.extraS = video.mimeType;

                if (mode == 1 && getPlayInfo() != null) {
                    param.videoFrom = getPlayInfo().playFrom;
                }

                // The source's list holds every video of the task's result plus the selected one
                // if it was not already there, so the selection is always in the list.
                List<SniffData> sniffed = new ArrayList<>(1);
                if (task != null && task.sniffResult != null) {
                    sniffed.addAll(task.sniffResult.videos);
                }
                if (!sniffed.contains(video)) {
                    sniffed.add(video);
                }
                CrackPlaySource cps = CrackPlaySource.create(title, param, sniffed, video);

                PlaylistItems.Builder builder = new PlaylistItems.Builder();
                builder.addItem(cps);
                PlaylistItems playlistItems = builder.build();
                PlayerLaunchers.launchFullscreenItem(SniffVideoDetailActivity.this, playlistItems);

            } else {
                // Otherwise the selected video's own URL is played directly and also set as the
                // download URL, with the page URL as referrer.
                VodParam param = new VodParam();
                param.url = video.url;
                param.imageUrl = video.image;
                param.downloadUrl = video.url;
                param.refUrl = url;
                param.title = video.title;
                param.size = video.fileSize;
                param.videoWidth = video.width;
                param.videoHeight = video.height;
                param.videoFrom = "xt_float";
                param.playType = 3;
                param.extraS = video.mimeType;

                if (mode == 1 && getPlayInfo() != null) {
                    param.videoFrom = getPlayInfo().playFrom;
                    param.resType = getPlayInfo().getMediaType();
                    param.resId = getPlayInfo().getUrl();
                }
                param.autoPlay = true;

                PlayerLaunchers.launchFullscreen(this, param);
            }

            // The dialog closes once the player has been launched.
            finish();
        } else {
            SniffData video = adapter.selected;
            if (video == null) {
                return;
            }

            SniffReporter.reportChooseClick(video.url, "dl", video.getDisplayName(), from);

            // This local url is the video's; this.url stays the page URL, used as referrer below.
            String url = video.url;
            String title = SniffVideoDetailActivity.this.title;
            String mediaType = "xt_float";
            // The media type defaults to the floating source and takes the caller's from value
            // only for feed.
            if ("feed".equals(from)) {
                mediaType = from;
            }
            // Falls back to mp4 when the MIME type yields no extension.
            String ext = MimeTypeUtils.getExtension(video.mimeType, "mp4");
            String fileName = title;
            String mediaTitle = "";
            String resolution = video.getDisplayName();
            DownloadTask params = new DownloadTask();

            // Only in mode 1 with a non-empty downloadFrom does the crack result override the
            // media type and fill the task's title, resource fields and file extras; the size
            // extra is written only when the size is known.
            if (mode == 1) {
                if (getPlayInfo() != null && !TextUtils.isEmpty(getPlayInfo().downloadFrom)) {
                    mediaType = getPlayInfo().downloadFrom;
                    mediaTitle = getPlayInfo().getTitle();
                    params.title = mediaTitle;
                    params.setResType(getPlayInfo().getMediaType());
                    params.setResId(getPlayInfo().getUrl());
                    params.extras.putString("xlres_filename", fileName);
                    params.extras.putString("xlres_filetype", ext);
                    if (video.fileSize > 0) {
                        params.extras.putLong("xlres_filesize", video.fileSize);
                    }
                    params.setImageUrl(video.image);
                }
            }

            // The stored title gets ext applied, then a bracketed resolution prefix when one is
            // set. Example: title Clip with resolution 720P becomes [720P] followed by Clip with
            // its extension.
            fileName = ResolutionUtils.withExtension(fileName, ext);
            if (!TextUtils.isEmpty(fileName) && ResolutionUtils.isResolutionSet(resolution)) {
                fileName = "[" + resolution + "] " + fileName;
            }

            // The mp4 extension is applied only when a name exists at this point.
            if (!TextUtils.isEmpty(fileName)) {
                fileName = ResolutionUtils.withExtension(fileName, ".mp4");
            }

            // The browse event records the media type, the video URL and the page URL it came
            // from.
            BrowseEvent blinks = new BrowseEvent(mediaType, url, this.url);
            blinks.title = mediaTitle;
            DownloadLauncher.launch(url, fileName, this.url, blinks, params);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each probe is marked finished and its underlying request cancelled unless already
        // cancelled; the list is then cleared.
        for (Sniffer request : requestQueue.activeRequests) {
            request.finished = true;
            if (request.request != null && !request.request.isCanceled()) {
                request.request.cancel();
            }
        }
        requestQueue.activeRequests.clear();
        // Drops refreshes already posted by probes that answered.
        mainHandler.removeCallbacksAndMessages(null);
        // Detaching the listener keeps the task from touching this destroyed dialog's views; the
        // task itself stays in the map.
        if (task != null) {
            task.listener = null;
            task = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit transition for every finish, including outside touches.
        overridePendingTransition(0, 0);
    }
}
