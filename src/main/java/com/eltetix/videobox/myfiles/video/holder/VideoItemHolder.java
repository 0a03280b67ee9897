/*
 * Binds one local or downloaded video to a list row: thumbnail, duration, title, size, playback
 * progress and the selection checkbox. Glide loads the thumbnail from the network for http paths
 * and through the snapshot loader for local files, then crops it to a 90 by 60 dp box. Playback
 * progress comes from DownloadRecordManager's records, keyed by the video URI. Sharing reports a
 * statistics event built from the play info that the base class passes back.
 */
package com.eltetix.videobox.myfiles.video.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.video.FileItem;
import com.eltetix.videobox.myfiles.video.PlayTaskFactory;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.xlresource.adapter.ListItem;
import com.eltetix.x.common.helper.FileSizeFormatter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.app.common.util.DensityUtils;
import com.cyvolio.snapshot.CropTransformation;
import com.cyvolio.snapshot.SnapshotLoaderFactory;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.param.VodParam;

@SuppressWarnings("Convert2Lambda")
public final class VideoItemHolder extends MediaItemHolder {

    /**
     * Record of the bound row, cast from the item's data.
     */
    private VideoRecord videoRecord;

    private ImageView poster;
    private ProgressBar progressBar;
    private TextView durationText;
    private TextView titleText;
    private TextView sizeText;
    private TextView playStatusText;
    private CheckBox selectCheckBox;
    private View menuButton;

    public static VideoItemHolder create(ViewGroup parent, ItemActionCallback searchAdapter) {
        return new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_my_downloaded_video, parent, false), searchAdapter);
    }

    private VideoItemHolder(View itemView, ItemActionCallback searchAdapter) {
        super(itemView, searchAdapter);
        poster = (ImageView) itemView.findViewById(R.id.iv_poster);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_video_progress);
        durationText = (TextView) itemView.findViewById(R.id.tv_duration);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        sizeText = (TextView) itemView.findViewById(R.id.tv_size);
        playStatusText = (TextView) itemView.findViewById(R.id.tv_play_status);
        selectCheckBox = (CheckBox) itemView.findViewById(R.id.edit_mode_select_btn);
        menuButton = itemView.findViewById(R.id.iv_menu);
        // The menu opens for whichever item is bound when the button is pressed.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(menuButton, item);
            }
        });
    }

    @Override
    public void bindData(ListItem data) {
        item = (FileItem) data;
        videoRecord = (VideoRecord) item.data;
        // Play info is kept for onShare, which reports its resource id, title, size and duration.
        playInfo = PlayTaskFactory.createVodParam((VideoRecord) data.data);
        String path = videoRecord.getUri();
        // Target thumbnail size in pixels for a 90 by 60 dp box; Glide scales the image to this
        // size.
        int width = DensityUtils.dpToPx(itemView.getContext(), 90.0F);
        int height = DensityUtils.dpToPx(itemView.getContext(), 60.0F);
        // An empty path shows the default video icon and loads nothing.
        if (TextUtils.isEmpty(path)) {
            poster.setImageResource(R.drawable.dl_ic_video);
        } else if (path.startsWith("http")) {
            Glide.with(poster.getContext()).load(path).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.dl_ic_video).error(R.drawable.dl_ic_video).dontAnimate()
                    .override(width, height)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CropTransformation(poster.getContext())})
                    .into(poster);
        } else {
            // local files are loaded through the snapshot model loader
            Glide.with(poster.getContext()).using(SnapshotLoaderFactory.getInstance(poster.getContext())).load(path).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.dl_ic_video).error(R.drawable.dl_ic_video).dontAnimate().override(width, height)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CropTransformation(poster.getContext())})
                    .into(poster);
        }

        durationText.setText(PlayerLaunchers.formatDuration(videoRecord.getDuration(), false));
        titleText.setText(videoRecord.getTitle());

        sizeText.setText(FileSizeFormatter.format(videoRecord.getSize(), FileSizeFormatter.DEFAULT_FORMAT));
        // process play history
        DownloadRecordManager mgr = DownloadRecordManager.getInstance();
        // Play history is looked up by the record URI, so a row matches an entry only when the
        // URIs are equal.
        PlayHistoryRecord play = mgr.records.get(videoRecord.getUri());
        if (play != null) {
            videoRecord.setPlayPosition(play.getPlaybackPosition());
            // Progress shows only when position and duration are both positive and differ in whole
            // seconds. For example, position 30000 with duration 120000 gives 30000 * 100 / 120000
            // = 25. Position 120200 with duration 120500 shares second 120, so it shows 0.
            if (videoRecord.getPlayPosition() > 0 && videoRecord.getDuration() > 0
                    && videoRecord.getDuration() / 1000 != videoRecord.getPlayPosition() / 1000) {
                int progress = (int) (videoRecord.getPlayPosition() * 100 / videoRecord.getDuration());
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
            }
            // A row with play history never shows the play-status label.
            playStatusText.setVisibility(View.GONE);
        } else {
            // Without play history, only download records show the play-status label, and progress
            // is set to 0.
            if (videoRecord.isDownloadTask()) {
                playStatusText.setVisibility(View.VISIBLE);
            } else {
                playStatusText.setVisibility(View.GONE);
            }
            progressBar.setProgress(0);
        }

        // Selection mode swaps the menu button for a checkbox that reflects the item's selected
        // flag.
        if (item.selectionMode) {
            menuButton.setVisibility(View.GONE);
            selectCheckBox.setVisibility(View.VISIBLE);
            selectCheckBox.setChecked(item.selected);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            selectCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getSourceTag() {
        return "download_video";
    }

    @Override
    protected void onShare(VodParam playInfo, String tabId) {
        String originUrl = playInfo.resId;
        String title = playInfo.title;
        long fileSize = playInfo.size;
        // Duration is divided by 1000 before being reported as filetime; for example, 95000 gives
        // 95.
        long filetime = playInfo.duration / 1000;
        StatEvent builder =
                EventBuilder
                        .create("videobox_myvideo", "myvideo_share")
                        .put("movieid", originUrl)
                        .put("filename", title)
                        .put("filesize", fileSize)
                        .put("filetime", filetime)
                        .put("from", "download_video")
                        .put("sharetype", tabId);
        // The same event goes to both the event reporter and the app server reporter.
        EventReporter.report(builder);
        AppServerReporter.report(builder);
    }
}
