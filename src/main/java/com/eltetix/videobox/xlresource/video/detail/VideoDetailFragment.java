/*
 * Shows one video's detail screen: a title, a row of share icons and a list of recommended videos
 * supplied by a VideoDataFetcher. In onCreate the fragment makes itself the fetcher's callback and
 * adds the fetcher as an observer of its lifecycle. loadData asks the fetcher for recommendations
 * for videoId, and results come back through onSuccess or onFailure. These refill the
 * VideoAdapter, switch load-more and the error view, and update the title. Tapping a recommended
 * video makes it current and loads again, so videoInfo, videoId and from change over the screen's
 * life. The host context must implement OnVideoFragmentListener.
 */
package com.eltetix.videobox.xlresource.video.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.crack.CrackerHelper;
import com.eltetix.videobox.share.OnTagClickListener;
import com.eltetix.videobox.share.ReportEventBuilder;
import com.eltetix.videobox.share.ShareIconBuilder;
import com.eltetix.videobox.xlresource.video.detail.adapter.VideoAdapter;
import com.eltetix.videobox.xlresource.video.detail.model.ListItem;
import com.eltetix.videobox.xlresource.video.detail.model.RecommendData;
import com.eltetix.videobox.xlresource.video.detail.model.VideoDataFetcher;
import com.eltetix.videobox.xlresource.video.detail.model.VideoItem;
import com.eltetix.videobox.xlresource.video.detail.viewholder.HeaderSkipDividerDecoration;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.app.common.util.DensityUtils;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.widget.ErrorBlankView;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.xl.share.ShareManager;
import com.xl.share.ShareStats;
import com.xl.share.model.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoDetailFragment extends Fragment
        implements VideoDataFetcher.Callback {

    private static final String KEY_VIDEO_INFO = "key_video_info";
    private static final String KEY_VIDEO_ID = "key_video_id";
    private static final String KEY_FROM = "key_from";
    private static final String KEY_FALLBACK = "key_fallback";

    /**
     * When null, the title is blank, share taps are ignored and load-more stops at once.
     */
    @Nullable
    Video videoInfo;
    /**
     * Set from videoInfo at creation unless from is "push"; overwritten when a recommended video
     * is tapped.
     */
    String videoId;
    /**
     * Set to "video_detail" on the first recommendation tap; the adapter keeps the value it was
     * built with.
     */
    String from;

    private View rootView;
    private TextView titleView;
    RefreshExRecyclerView recyclerView;
    private VideoAdapter adapter;
    private ViewStub errorViewStub;
    private ProgressBar loadingBar;

    VideoDataFetcher dataFetcher = new VideoDataFetcher();
    OnVideoFragmentListener listener;


    /**
     * The fallback list is stored as null, so onCreate's fallback branch does not run for
     * fragments made here.
     */
    public static VideoDetailFragment newInstance(Video video, String videoId, String from) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_VIDEO_INFO, video);
        args.putString(KEY_VIDEO_ID, videoId);
        args.putString(KEY_FROM, from);
        args.putParcelableArrayList(KEY_FALLBACK, null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The callback is wired before any request can be issued.
        dataFetcher.callback = this;
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(dataFetcher);
        if (getArguments() != null) {
            videoInfo = getArguments().getParcelable(KEY_VIDEO_INFO);
            videoId = getArguments().getString(KEY_VIDEO_ID);
            from = getArguments().getString(KEY_FROM);
            ArrayList<Video> fallBacks = getArguments().getParcelableArrayList(KEY_FALLBACK);
            dataFetcher.fallbackResult = null;
            // A non-empty fallback list is wrapped as VideoItems in a RecommendData marked loaded.
            // An empty or missing list leaves fallbackResult null.
            if (!CollectionUtils.isEmpty(fallBacks)) {
                ArrayList<VideoItem> fallbackItems = new ArrayList<>(fallBacks.size());
                for (Video video : fallBacks) {
                    fallbackItems.add(new VideoItem(video));
                }
                dataFetcher.fallbackResult = new RecommendData();
                dataFetcher.fallbackResult.loaded = true;
                RecommendData fallbackResult = dataFetcher.fallbackResult;
                if (fallbackResult.items == null) {
                    fallbackResult.items = fallbackItems;
                } else {
                    fallbackResult.items.addAll(fallbackItems);
                }
            }
            // Outside push launches the passed video's own id wins. For example, videoId "x" with
            // a video whose id is "y" requests "y".
            if (!TextUtils.equals(from, "push") && videoInfo != null) {
                videoId = videoInfo.id;
            }
        }
        dataFetcher.crackChecker = CrackerHelper.getCracker(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_detail, container, false);
        View v = rootView;
        titleView = (TextView) v.findViewById(R.id.tv_video_title);
        recyclerView = (RefreshExRecyclerView) v.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new HeaderSkipDividerDecoration(getContext()));
        recyclerView.setOnRefreshListener(new RefreshExRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more proceeds only when the current video has a non-empty slate; otherwise
                // the spinner is stopped so the list is not left refreshing. firstPage is cleared
                // after the request is issued, and onSuccess scrolls to the top only while it is
                // true.
                String slate = videoInfo != null ? videoInfo.slate : "";
                if (dataFetcher == null || TextUtils.isEmpty(slate)) {
                    recyclerView.setLoadMoreRefreshing(false);
                    return;
                }
                if (!TextUtils.isEmpty(slate)) {
                    loadData();
                    dataFetcher.firstPage = false;
                }
            }
        });
        adapter = new VideoAdapter(getActivity(), from);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ListItem item) {
                if (listener != null) {
                    listener.onItemSelected(position, item);
                }
                onVideoSelected(item);
                from = "video_detail";
                ClickReporter.reportClick(from, videoId, "videodetail_rec");
            }
        };
        errorViewStub = (ViewStub) v.findViewById(R.id.error_view_stub);
        errorViewStub.setVisibility(View.GONE);
        loadingBar = (ProgressBar) v.findViewById(R.id.pb_video_detail_loading);
        LinearLayout toolBar = (LinearLayout) v.findViewById(R.id.share_btn_layout);

        ShareIconBuilder builder = new ShareIconBuilder();
        builder.listener = new OnTagClickListener() {
            @Override
            public void onTagClick(String packageName) {
                // Uses the video current at tap time. The share is recorded with ShareStats before
                // ShareManager opens the chosen package, and the click report follows.
                if (videoInfo != null) {
                    ShareInfo shareInfo = ReportEventBuilder.newVideoEvent(videoInfo,
                            "videodetail_middle_button");
                    ShareStats.reportShareTo(shareInfo.getContent(),
                            packageName);
                    ShareManager.getInstance().shareToPackage(getActivity(), packageName,
                            shareInfo, new ShareManager.DismissListener() {
                                @Override
                                public void onDismiss() {

                                }
                            });

                    ClickReporter.reportClick(from, videoInfo.id, "share");
                }
            }
        };
        builder.titleRes = R.string.video_detail_share_to;

        int padding = DensityUtils.dpToPx(6.0F);
        builder.setIconPadding(padding, padding, padding, padding);

        builder.buildIconViews(toolBar.getContext(), toolBar);
        showTitle(videoInfo);
        loadData();
        return rootView;
    }

    /**
     * Items of any other type, such as the header, are ignored. The title is updated only later,
     * by onSuccess.
     */
    public void onVideoSelected(ListItem item) {
        // type 2 is a video item
        if (item.type == 2) {
            VideoItem videoItem = (VideoItem) item;
            videoInfo = videoItem.video;
            videoId = videoItem.video.id;
            loadData();
        }
    }


    public void showTitle(Video video) {
        titleView.setText(video != null ? video.title : "");
    }

    public void loadData() {
        dataFetcher.requestRecommend(videoId);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time. onDetach clears the
        // listener, so later callbacks are skipped by the null checks.
        if (context instanceof OnVideoFragmentListener) {
            listener = (OnVideoFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMusicFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs after every result. The error view shows only when there are no recommended items.
     * Making the ViewStub visible inflates it, and that must happen before error_blank_layout can
     * be found under rootView.
     */
    private void updateErrorView() {
        loadingBar.setVisibility(View.GONE);
        if (adapter.recommendItems.size() > 0) {
            errorViewStub.setVisibility(View.GONE);
        } else {
            errorViewStub.setVisibility(View.VISIBLE);
            ErrorBlankView blankView = (ErrorBlankView) rootView.findViewById(R.id.error_blank_layout);
            View.OnClickListener lis = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While offline, retry only shows a toast; otherwise it hides the error, shows
                    // the loading bar and loads again.
                    if (!NetworkUtils.isNetworkAvailable(ThunderApplication.getAppContext())) {
                        ToastUtil.showNoNetwork(ThunderApplication.getAppContext());
                        return;
                    }
                    errorViewStub.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadData();
                }
            };
            if (!NetworkUtils.isNetworkAvailable(ThunderApplication.getAppContext())) {
                blankView.showNoNetwork();
                blankView.setActionButton(ThunderApplication.getAppContext().getString(R.string.commonui_retry), lis);
            } else {
                blankView.setBlankViewType(0);
                blankView.setBlankContent(R.drawable.commonui_blank_ic_video, R.string.video_detail_empty, 0);
                blankView.setActionButton(ThunderApplication.getAppContext().getString(R.string.commonui_retry), lis);
            }
        }
    }

    @Override
    public void onSuccess(RecommendData data) {
        // A result without a resource keeps the previous video. If the resource has the same id as
        // before, the old topicId is carried over. For example, old id "a" with topicId "t" and a
        // result resource with id "a" gives topicId "t".
        Video preVideo = videoInfo;
        if (preVideo != null && data.resource == null) {
            data.resource = preVideo;
        }

        videoInfo = data.resource;

        if (preVideo != null && videoInfo != null) {
            if (TextUtils.equals(preVideo.id, videoInfo.id)) {
                videoInfo.topicId = preVideo.topicId;
            }
        }

        // The rows are rebuilt, not appended: the header first, then the recommended items. For
        // example, 3 items give 4 rows with the header at 0. No items leave the list empty with no
        // header, so updateErrorView shows the error.
        List<VideoItem> videoItems = data.items;
        adapter.recommendItems.clear();
        if (!CollectionUtils.isEmpty(videoItems)) {
            adapter.recommendItems.addAll(videoItems);
        }
        adapter.items.clear();
        if (!adapter.recommendItems.isEmpty()) {
            adapter.items.add(adapter.headerItem);
            adapter.items.addAll(adapter.recommendItems);
        }
        adapter.notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.setLoadMoreRefreshing(false);
            // Load-more stays on until a result is marked loaded.
            recyclerView.setLoadMoreRefreshEnabled(!data.loaded);
            if (dataFetcher.firstPage) {
                recyclerView.scrollToPosition(0);
            }
        }
        updateErrorView();
        showTitle(videoInfo);

        if (listener != null) {
            listener.onDataLoaded(data);
        }
    }

    @Override
    public void onFailure() {
        // Rows already shown are kept. Load-more is disabled only when the fetcher's current
        // result exists and is marked loaded.
        if (recyclerView != null) {
            recyclerView.setLoadMoreRefreshing(false);
            recyclerView.setLoadMoreRefreshEnabled(!(dataFetcher.currentResult != null && dataFetcher.currentResult.loaded));
        }
        updateErrorView();
    }

    /**
     * onItemSelected fires before the tapped video is loaded; onDataLoaded fires after the list
     * and title are updated.
     */
    public interface OnVideoFragmentListener {
        void onItemSelected(int position, ListItem item);
        void onDataLoaded(RecommendData data);
    }
}
