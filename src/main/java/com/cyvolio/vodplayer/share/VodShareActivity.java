/*
 * Lets the user share either a captured video snapshot or a recorded clip, chosen by the share
 * type passed in the launch intent. onCreate builds a one-row grid of share targets and either
 * shows the snapshot with a caption box or loops the recording in a preview player, then animates
 * the preview into place. A tap on a target writes an optional caption onto the snapshot, then
 * either hands the file straight to a local share path or uploads it and shares the returned URL.
 * The upload progress dialog is fed both by real upload callbacks and by a timed fake-progress
 * runnable, and onBackPressed cancels any upload and plays the exit animation before finishing.
 */
package com.cyvolio.vodplayer.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.helper.FileSizeFormatter;
import com.eltetix.app.common.util.BitmapUtils;
import com.eltetix.app.common.util.NetworkUtils;
import com.eltetix.x.commonui.dialog.LoadingIndicatorDialog;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.xl.basic.share.ShareCallbacks;
import com.xl.basic.share.ShareConstants;
import com.xl.basic.share.StringPair;
import com.xl.basic.share.helper.ShareHelper;
import com.xl.basic.share.upload.UploadManager;
import com.cyvolio.snapshot.MediaInfoUtils;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.report.PlayReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Item clicks from the share grid arrive here; the snapshot flow and the video flow share one set
 * of fields, and getSharePath picks which file path is active.
 */
public class VodShareActivity extends Activity implements AdapterView.OnItemClickListener {

    static final String TAG = "VodShareActivity";
    private static final String SNAPSHOT_FILE_PATH = "snapshot_file_path";
    private static final String RECORD_FILE_PATH = "rocord_file_path";
    private static final String EXTRA_RECORD_DURATION = "extra_key_video_record_duration";
    private static final String EXTRA_KEY_DOWNLOAD_URL = "extra_key_download_url";
    private static final String EXTRA_KEY_REF_URL = "extra_key_ref_url";
    private static final String SHARE_TYPE = "share_type";
    private static final String TYPE_SNAPSHOT = "type_snapshot";

    /**
     * Launches snapshot sharing with no request code, no record path and zero duration.
     */
    public static void start(Context context, String snapshotFilePath, String downloadUrl, String refUrl, String shareType) {
        start(context, -1, snapshotFilePath, null, downloadUrl, refUrl, shareType, 0);
    }

    /**
     * The context must be an Activity, because the cast below throws otherwise; a negative request
     * code makes startActivityForResult behave like a plain start with no result delivered.
     */
    public static void start(Context context, int reqCode, String snapshotFilePath,
                             String recordFilePath, String downloadUrl, String refUrl, String shareType, long durationMillis) {
        Intent intent = new Intent();
        intent.setClass(context, VodShareActivity.class);
        intent.putExtra(SNAPSHOT_FILE_PATH, snapshotFilePath);
        intent.putExtra(RECORD_FILE_PATH, recordFilePath);
        intent.putExtra(EXTRA_KEY_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(EXTRA_KEY_REF_URL, refUrl);
        intent.putExtra(SHARE_TYPE, shareType);
        intent.putExtra(EXTRA_RECORD_DURATION, durationMillis);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, reqCode);
        // Turns off the system transition so the scale animation in animateEnter is the only
        // visible entry effect.
        activity.overridePendingTransition(0, 0);
    }

    private LoadingIndicatorDialog progressDialog = null;

    GridView shareGrid;
    private String shareType;
    String snapshotPath;
    String downloadUrl;
    String refUrl;
    String processedPath;
    private String recordPath;
    /**
     * Stays -1 until a share file is found and measured, and it is refreshed from the file on
     * every grid tap before it is reported.
     */
    long recordSize = -1;
    private String sizeText;

    SurfaceView previewSurface;
    private PreviewPlayer player;
    private TextView errorView;
    TextView durationView;
    View snapshotParent;
    private View surfaceParent;
    EditText captionEdit;
    Handler handler;
    int durationSeconds ;
    private String durationLabel = "";
    /**
     * Caption used for the last burned-in snapshot; a tap reuses processedPath when the new
     * caption is unchanged.
     */
    String lastCaption = "";

    /**
     * Set while an upload is running so that onBackPressed knows it must cancel it.
     */
    boolean uploading = false;
    private long lastClickTime = 0;
    private long progressStartTime;
    /**
     * Fake progress while waiting on the upload: it ticks every 500 ms for up to 10 seconds. At
     * 5000 ms elapsed it reports 5000 * 0.09 / 1000 = 0.45, which shows as 45%, so it tops out
     * near 90% and leaves the rest to real callbacks.
     */
    private Runnable progressRunnable = new Runnable() {
        public final void run() {
            long elapsed = System.currentTimeMillis() - progressStartTime;
            if (progressDialog != null && progressDialog.isShowing() && elapsed < 10000) {
                updateProgress(elapsed * 0.09f / 1000f);
                handler.postDelayed(progressRunnable, 500L);
            }
        }
    };
    /**
     * Guards onBackPressed so that repeated presses during the exit animation neither restart it
     * nor cancel the upload twice.
     */
    private boolean closing;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vod_share);
        // Created on the UI thread, so progressRunnable and the retry posts all run on the main
        // looper.
        handler = new Handler();

        // 初始参数
        Intent intent = getIntent();
        snapshotPath = intent.getStringExtra(SNAPSHOT_FILE_PATH);
        recordPath = intent.getStringExtra(RECORD_FILE_PATH);
        shareType = intent.getStringExtra(SHARE_TYPE);
        downloadUrl = intent.getStringExtra(EXTRA_KEY_DOWNLOAD_URL);
        refUrl = intent.getStringExtra(EXTRA_KEY_REF_URL);
        // The extra is in milliseconds and is truncated to whole seconds for reports; for example
        // 15500 becomes 15.
        durationSeconds = (int) (intent.getLongExtra(EXTRA_RECORD_DURATION, 0) / 1000);

        // 返回按钮
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onBackPressed();
            }
        });

        // 添加分享item到GridView
        shareGrid = (GridView) findViewById(R.id.share_item_list);
        // Four targets are added only when their app is installed, two are always added, and More
        // is always last; each pair is a package key and a report name.
        List<StringPair> shareTypeList = new ArrayList<StringPair>();
        if (ShareHelper.isAppInstalled(this, "com.lenovo.anyshare.gps"))
            shareTypeList.add(new StringPair("com.lenovo.anyshare.gps", "shareit"));
        shareTypeList.add(new StringPair("com.facebook.katana", "facebook"));
        if (ShareHelper.isAppInstalled(this, "com.whatsapp"))
            shareTypeList.add(new StringPair("com.whatsapp", "whatsapp"));
        if (ShareHelper.isAppInstalled(this, "com.facebook.orca"))
            shareTypeList.add(new StringPair("com.facebook.orca", "messenger"));
        shareTypeList.add(new StringPair("com.twitter.android", "twitter"));
        if (ShareHelper.isAppInstalled(this, "jp.naver.line.android"))
            shareTypeList.add(new StringPair("jp.naver.line.android", "line"));
        shareTypeList.add(new StringPair("More", "more"));
        final ShareItemAdapter shareAdapter = new ShareItemAdapter(this, shareTypeList);
        shareGrid.setAdapter(shareAdapter);
        ViewGroup.LayoutParams layoutParams = shareGrid.getLayoutParams();
        // 重新设置宽度
        layoutParams.width = (int) (shareTypeList.size() * getResources().getDimension(R.dimen.vod_share_item_width));
        shareGrid.setLayoutParams(layoutParams);
        shareGrid.setNumColumns(shareTypeList.size());
        shareGrid.setOnItemClickListener(this);

        // The snapshot flow returns early, so player, surfaceParent and durationView stay null,
        // and the lifecycle methods check player for null because of this.
        if (TYPE_SNAPSHOT.equals(shareType)) {
            snapshotParent = findViewById(R.id.image_snapshot_parent);
            snapshotParent.setVisibility(View.VISIBLE);
            final ImageView snapshot = (ImageView) findViewById(R.id.image_snapshot);
            snapshot.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // captionEdit is assigned further down, but it is only read when the image is
                    // tapped, after onCreate has finished.
                    captionEdit.requestFocus();
                    Context context = VodShareActivity.this;
                    EditText editText = captionEdit;
                    final InputMethodManager inputmanager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputmanager != null)//显示键盘
                    {
                        inputmanager.showSoftInput(editText, 0);
                    }
                }
            });
            String snapshotPath = this.snapshotPath;
            BitmapTransformation[] transformations = new BitmapTransformation[1];
            transformations[0] = new VideoScreenshotSaver.ScreenshotTransform(snapshot.getContext());
            // The Glide transformation is applied to the preview only; the file shared later is
            // the original or the caption-drawn copy, not this displayed bitmap.
            Glide.with(snapshot.getContext()).load(snapshotPath).asBitmap().dontAnimate().transform(transformations).into(snapshot);

            this.captionEdit = (EditText) findViewById(R.id.share_text);
            this.captionEdit.setVisibility(View.VISIBLE);
            animateEnter(snapshotParent);
            return;
        }

        // 播放器
        surfaceParent = findViewById(R.id.fyt_surface_parent);
        surfaceParent.setVisibility(View.VISIBLE);
        previewSurface = (SurfaceView) findViewById(R.id.sfv_record_preview);
        player = new PreviewPlayer(previewSurface);
        durationView = (TextView) findViewById(R.id.tv_duration);
        durationView.setText("");
        // In the video flow getSharePath returns recordPath; if that file is missing, recordSize
        // stays -1 and no size text is set.
        File file = new File(getSharePath());
        if (file.exists()) {
            recordSize = file.length();
            sizeText = FileSizeFormatter.format(recordSize, 1);
        }

        errorView = (TextView) findViewById(R.id.tv_error);
        errorView.setVisibility(View.GONE);
        // 准备回调
        player.onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                int layoutWidth = getResources().getDimensionPixelSize(R.dimen.vod_player_preview_rect_width);
                int layoutHeight = getResources().getDimensionPixelSize(R.dimen.vod_player_preview_rect_height);
            	float videoRatio = width * 1.0f / height;
            	float viewRatio = layoutWidth * 1.0f / layoutHeight;
	        	// A wider video keeps the full width and shrinks the height; otherwise it keeps
	        	// the full height and shrinks the width.
	        	if (videoRatio > viewRatio) {
	        		layoutHeight = (int) (layoutWidth / videoRatio);
	        	} else {
	        		layoutWidth = (int) (layoutHeight * videoRatio);
	        	}
	        	
	            ViewGroup.LayoutParams layoutParams = previewSurface.getLayoutParams();
	            if (layoutParams != null) {
	                layoutParams.width = layoutWidth;
	                layoutParams.height = layoutHeight;
	                previewSurface.requestLayout();
	            }
            }
        };
        player.onErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Retries playback from scratch after 500 ms; startPlayback resets and prepares
                // the same MediaPlayer again.
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        startPlayback();
                    }
                }, 500L);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        };
        player.onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared( MediaPlayer mp) {
                refreshDuration();
                // refreshDuration writes text only while the player reports playing, which may not
                // yet be true at prepare time, so one more attempt is made after 800 ms.
                if (TextUtils.isEmpty(durationView.getText())) {
                    durationView.postDelayed(new Runnable() {
                        public final void run() {
                            refreshDuration();
                        }
                    }, 800L);
                }
            }
        };
        // Starts preparation right away; the listeners above must be assigned first because
        // preparation completes asynchronously.
        startPlayback();

        animateEnter(surfaceParent);
    }

    /**
     * Handles a tap on a share target by preparing the file, reporting the share, and then either
     * sharing directly or uploading first.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
        long time = System.currentTimeMillis();
        // Taps less than 1000 ms after the last accepted one are ignored, which stops a double tap
        // from starting two uploads.
        if (time - lastClickTime < 1000) {
            return;
        }
        lastClickTime = time;

        // Fails early with a toast if the active file (the snapshot or the recording) has been
        // removed since launch.
        File recordFile = new File(getSharePath());
        if (!recordFile.exists()) {
            ToastUtil.showText(this, getString(R.string.vod_share_failed));
            return;
        }
        recordSize = recordFile.length();
        final StringPair info = (StringPair) parent.getAdapter().getItem(pos);
        if (shareType.equals(TYPE_SNAPSHOT)) {
            // Bitmap decoding and drawing are kept off the UI thread; the caption text is read
            // from the EditText on the worker thread.
            ThreadPools.execute(new Runnable() {
                public final void run() {
                    final String caption = captionEdit.getText().toString();

                    //---------report---------------
                    PlayReporter.reportShare(recordSize, info.second, "picture", caption, 0);
                    //---------report---------------
                    String summary = caption;
                    // With an empty caption the original snapshot is shared unchanged and no new
                    // file is written.
                    if (TextUtils.isEmpty(summary)) {
                        processedPath = snapshotPath;
                    } else {
                        // A new captioned image is rendered only when the caption changed or no
                        // processed file exists yet, so repeated taps with the same caption reuse
                        // the earlier file.
                        if (!lastCaption.equals(summary) || TextUtils.isEmpty(processedPath)) {
                            // draw summary on image
                            Bitmap srcBitmap = BitmapFactory.decodeFile(snapshotPath);
                            int w = srcBitmap.getWidth();
                            int h = srcBitmap.getHeight();
                            Bitmap desBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(desBitmap);
                            Paint paint = new Paint();
                            paint.setColor(Color.WHITE);
                            // Text size and position scale with image height; for a 720 px tall
                            // image the text is 57.6 px and its baseline sits at y = 648.
                            paint.setTextSize(h * 0.08f);
                            paint.setShadowLayer(10, 0, 0, Color.parseColor("#B3000000"));
                            paint.setAntiAlias(true);
                            canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
                            int captionWidth = (int) paint.measureText(summary);
                            // Centres the text horizontally: on a 1280 px wide image with a 400 px
                            // caption it starts at x = 440.
                            canvas.drawText(summary, (desBitmap.getWidth() - captionWidth) / 2, h * 0.9f, paint);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            canvas.restore();
                            // save to file
                            File file = MediaInfoUtils.getSnapshotFile(MediaInfoUtils.getSnapshotDir(VodShareActivity.this),
                                    "VideoBox_Snapshot_" + System.currentTimeMillis());
                            BitmapUtils.saveBitmap(new File(file.getPath()), desBitmap, Bitmap.CompressFormat.JPEG);
                            processedPath = file.getPath();
                        }
                    }
                    // Recorded after processedPath is settled, so the cache check above compares
                    // against the caption that produced the current file.
                    lastCaption = summary;

                    // The local transfer target and More share the file itself without any URL, so
                    // they skip the network check and the upload.
                    if (info.first.equals("com.lenovo.anyshare.gps") || info.first.equals("More")) {
                        share(info, null);
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(VodShareActivity.this)) {
                        ToastUtil.showNoNetwork(VodShareActivity.this);
                        return;
                    }
                    // Set before the upload starts so that a back press during the upload cancels
                    // it.
                    uploading = true;
                    // The dialog appears only when this path has not been uploaded before; an
                    // earlier upload is assumed to finish without a visible wait.
                    if (!UploadManager.isUploaded(processedPath)) {
                        showUploadProgress();
                    }
                    // The snapshot flow passes type 1 with an empty second path; the video flow
                    // below passes type 2 with the snapshot and the recording.
                    UploadManager.upload(VodShareActivity.this, processedPath, "", 1, downloadUrl, refUrl, info.second, new UploadManager.UploadCallback() {
                        public void onSuccess(String shareUrl) {
                            uploading = false;
                            hideUploadProgress();
                            share(info, shareUrl);

                            //---------report---------------
                            PlayReporter.reportShareUpload(1, 0, 0, recordSize, info.second, "picture", caption, 0);
                            //---------report---------------
                        }

                        public void onError(final int errCode, int httpCode) {
                            uploading = false;
                            hideUploadProgress();
                            // Toasts need the UI thread, so the failure message is posted there;
                            // hideUploadProgress already posts its own dismissal.
                            runOnUiThread(new Runnable() {
                                public final void run() {
                                    ToastUtil.showText(VodShareActivity.this, getString(R.string.vod_share_failed));
                                }
                            });

                            //---------report---------------
                            PlayReporter.reportShareUpload(2, errCode, httpCode, recordSize, info.second, "picture", caption, 0);
                            //---------report---------------
                        }

                        public void onProgress(final float progress) {
                            runOnUiThread(new Runnable() {
                                public final void run() {
                                    updateProgress(progress);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            //---------report---------------
            PlayReporter.reportShare(recordSize, info.second, "video","",durationSeconds);
            //---------report---------------
            if (info.first.equals("com.lenovo.anyshare.gps") || info.first.equals("More")) {
                // Reporting above happens before this shortcut, so direct shares are counted in
                // the same way as uploaded ones.
                share(info, null);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showNoNetwork(this);
                return;
            }
            uploading = true;
            // Checks by recordPath, which is the same key cancelUpload uses in the video flow
            // through getSharePath.
            if (!UploadManager.isUploaded(recordPath)) {
                showUploadProgress();
            }
            // Runs on the UI thread here, unlike the snapshot flow, because no image processing is
            // needed first.
            UploadManager.upload(this, snapshotPath, recordPath, 2, downloadUrl, refUrl, info.second, new UploadManager.UploadCallback() {
                public void onProgress(final float progress) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            updateProgress(progress);
                        }
                    });
                }

                public void onSuccess(String shareUrl) {
                    share(info, shareUrl);
                    uploading = false;
                    hideUploadProgress();
                    //---------report---------------
                    PlayReporter.reportShareUpload(1, 0, 0, recordSize, info.second, "video", "", durationSeconds);
                    //---------report---------------
                }

                public void onError(final int errCode, int httpCode) {
                    uploading = false;
                    hideUploadProgress();
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            ToastUtil.showText(VodShareActivity.this, getString(R.string.vod_share_failed));
                        }
                    });
                    //---------report---------------
                    PlayReporter.reportShareUpload(2, errCode, httpCode, recordSize, info.second, "video", "", durationSeconds);
                    //---------report---------------
                }
            });
        }
    }

    /**
     * Returns the file the current flow shares from disk: the snapshot path for snapshots and the
     * recording path otherwise.
     */
    private String getSharePath() {
        if (TYPE_SNAPSHOT.equals(shareType)) {
            return snapshotPath;
        }
        return recordPath;
    }

    /**
     * Sends the prepared file and/or the share URL to the chosen target, each case building its
     * own intent; shareUrl is null for the direct-share targets.
     */
    final void share(StringPair info, String shareUrl) {
        String path;
        // Snapshots use processedPath, which holds the captioned copy or the original when the
        // caption was empty.
        if (shareType.equals(TYPE_SNAPSHOT)) {
            path = processedPath;
        } else {
            path = getSharePath();
        }

        // The same promotional text, with the URL appended, is used by every case except the local
        // transfer and More.
        String summary = "Best video downloader ever used, come and get it!" + shareUrl;
        switch (info.first) {
            case "com.twitter.android": {
                if (!TextUtils.isEmpty(path)) {
                    Uri uri = null;
                    if (ShareHelper.isAppInstalled(this, "com.twitter.android")) {
                        // share picture and text
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(this, "com.eltetix.videobox.XLFileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_TEXT, summary);
                        intent.setType("*/*");
                        intent.setPackage("com.twitter.android");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // resolveActivity avoids an ActivityNotFoundException when the package is
                        // present but handles no such send intent.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } else {
                        // just share text
                        uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(summary));
                        // When the app is missing, the text goes to a web intent URL opened in
                        // whatever handles ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                break;
            }
            case "com.facebook.orca": {
                ShareHelper.shareText(this, summary, "com.facebook.orca");
                break;
            }
            case "com.whatsapp": {
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    Uri uri = null;
                    File file = new File(path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(this, "com.eltetix.videobox.XLFileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, summary);
                    intent.setType("*/*");
                    intent.setPackage("com.whatsapp");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case "com.facebook.katana": {
                // The installed app receives only the URL, while the fallback passes it as the
                // link parameter of the web sharer.
                if (ShareHelper.isAppInstalled(this, "com.facebook.katana")) {
                    ShareHelper.shareText(this, shareUrl, "com.facebook.katana");
                } else {
                    Uri uri = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(shareUrl));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case "jp.naver.line.android": {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, summary);
                intent.setType("text/plain");
                intent.setPackage("jp.naver.line.android");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Wrapped in a chooser even though the package is fixed, so the user still
                    // sees a picker before sending.
                    startActivity(Intent.createChooser(intent, "share to"));// 选择分享
                }
                break;
            }
            case "com.lenovo.anyshare.gps": {
                // When ShareConstants.secondary is set, it is sent together with the shared file
                // as a two-item list; otherwise only the file is sent, and nothing happens when
                // there is no path.
                if (!TextUtils.isEmpty(ShareConstants.secondary) && !TextUtils.isEmpty(path)) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(ShareConstants.secondary);
                    list.add(path);
                    ThreadPools.execute(new ShareHelper.ShareFilesTask(list, ShareConstants.primary, this, new ShareCallbacks(this)));
                    break;
                }
                if (!TextUtils.isEmpty(path)) {
                    ThreadPools.execute(new ShareHelper.ShareFileTask(ShareConstants.primary, path, this, new ShareCallbacks(this)));
                    break;
                }
                break;
            }

            // Generic system share of the file alone with no text; the MIME type comes from the
            // content resolver and falls back to a wildcard when it is unknown.
            case "More": {
                Intent intent = new Intent();
                Uri uri = null;
                File file = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, "com.eltetix.videobox.XLFileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                String mimeType = getContentResolver().getType(uri);
                intent.setType(mimeType == null ? "*/*" : mimeType);
                startActivity(Intent.createChooser(intent, null));
                break;
            }
        }
    }

    /**
     * The cancel key matches the path that was uploaded: processedPath for snapshots and the
     * recording path for video.
     */
    private void cancelUpload() {
        uploading = false;
        if (shareType.equals(TYPE_SNAPSHOT)) {
            UploadManager.cancel(processedPath);
        } else {
            UploadManager.cancel(getSharePath());
        }
        hideUploadProgress();
    }

    /**
     * May be called from the worker thread in the snapshot flow, so the dialog is built on the UI
     * thread; cancelling the dialog cancels the upload.
     */
    final void showUploadProgress() {
        runOnUiThread(new Runnable() {
            public final void run() {
                progressDialog = LoadingIndicatorDialog.create(VodShareActivity.this);
                progressDialog.setMessage(getString(R.string.vod_share_uploading));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialogInterface) {
                        cancelUpload();
                    }
                });
                progressDialog.setPercent("0%");
                progressDialog.show();
            }
        });
        // The dialog task is run or queued before progressRunnable is posted on the same main
        // looper, so the first tick finds the dialog showing and starts timing from here.
        progressStartTime = System.currentTimeMillis();
        handler.post(progressRunnable);
    }

    final void hideUploadProgress() {
        // Stops the fake-progress ticks first so that none of them arrives after the dialog is
        // dismissed.
        handler.removeCallbacks(progressRunnable);
        runOnUiThread(new Runnable() {
            public final void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only moves the percentage forward, so a lower value from the timer or the upload never makes
     * the display go backwards.
     */
    private synchronized void updateProgress(float progress) {
        if (progressDialog != null) {
            int percent = (int) (progress * 100);
            String preProcess = progressDialog.percent.getText().toString();
            // Parses the shown text by dropping its trailing percent sign; for example "45%" gives
            // 45, set first by the "0%" in showUploadProgress.
            int oldPercent = Integer.parseInt(preProcess.substring(0, preProcess.length() - 1));
            // With 45% shown, a progress of 0.30 (30) is ignored while 0.60 shows 60%; anything
            // above 100 is dropped.
            if (percent <= 100 && percent > oldPercent) {
                progressDialog.setPercent(percent + "%");
            }
        }
    }

    /**
     * Creates the MediaPlayer on first use, then resets and prepares it for the share path; it is
     * also called again by the error-retry runnable.
     */
    final void startPlayback() {
        try {
            PreviewPlayer player = this.player;
            String path = getSharePath();
            // The PreviewPlayer receives every MediaPlayer event and forwards them to the
            // listeners set in onCreate.
            if (player.mediaPlayer == null) {
                player.mediaPlayer = new MediaPlayer();
                player.mediaPlayer.setScreenOnWhilePlaying(true);
                player.mediaPlayer.setOnBufferingUpdateListener(player);
                player.mediaPlayer.setOnVideoSizeChangedListener(player);
                player.mediaPlayer.setOnCompletionListener(player);
                player.mediaPlayer.setOnPreparedListener(player);
                player.mediaPlayer.setOnSeekCompleteListener(player);
                player.mediaPlayer.setOnErrorListener(player);
            }
            
            // Clears the state left by a previous attempt before reset(), so a retry starts with
            // no size and not yet prepared or completed.
            player.dataSource = path;
            player.videoWidth = 0;
            player.videoHeight = 0;
            player.prepared = false;
            player.completed = false;
            player.mediaPlayer.reset();
            // A bad data source is only logged here, so looping and start are still reached; a
            // failure after this point lands in the outer catch and shows the error text.
            try {
                player.mediaPlayer.setDataSource(path);
                player.mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
            if (this.player.mediaPlayer != null) {
                this.player.mediaPlayer.setLooping(true);
            }
            // Asked to play before preparation finishes; the actual start is left to the
            // PreviewPlayer once prepared.
            this.player.start();
            refreshDuration();
        } catch (Exception e) {
            e.printStackTrace();
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.vod_player_record_preview_open_fail );
        }
    }

    /**
     * Builds the duration label once and then shows it with the file size, for example "15s | 2.3
     * MB" for a 15500 ms clip.
     */
    final void refreshDuration() {
        if (player != null && player.isPlaying()) {
            // The label is cached, so the duration is read from MediaPlayer only on the first call
            // made while playing.
            if (TextUtils.isEmpty(durationLabel)) {
                StringBuilder append = new StringBuilder().append((player.mediaPlayer != null && player.prepared ? player.mediaPlayer.getDuration() : 0) / 1000);
                append.append("s");
                durationLabel = append.toString();
            }
            durationView.setText(durationLabel + " | " + sizeText);
        }
    }
    
    /**
     * Resumes preview playback, which onPause paused, and keeps the screen on while the activity
     * is visible.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(128);
        if (player != null && player.isPlaying()) {
            // Clearing playWhenReady stops the PreviewPlayer from starting by itself again while
            // the activity is paused.
            player.playWhenReady = false;
            if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                player.mediaPlayer.pause();
            }
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending fake-progress ticks and playback retries so that none of them runs
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        // The player is released and set to null.
        if (player != null && player.mediaPlayer != null) {
            player.mediaPlayer.release();
            player.mediaPlayer = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the exit animation and finishes the activity only after it plays; any running upload is
     * cancelled first.
     */
    @Override
    public void onBackPressed() {
    	if (closing) {
    		return;
    	}
    	closing = true;
        if (uploading) {
            cancelUpload();
        }
        final View target;
        if (shareType.equals(TYPE_SNAPSHOT)) {
            target = snapshotParent;
        } else {
            target = surfaceParent;
        }
        // Mirrors animateEnter over 250 ms: the preview scales back up toward full screen while
        // moving down to its resting position.
        target.post(new Runnable() {
			@Override
			public void run() {
				float factorWidth = getWindow().getDecorView().getWidth() /
				        getResources().getDimension(R.dimen.vod_share_preview_width);
				float factorHeight = getWindow().getDecorView().getHeight() /
				        getResources().getDimension(R.dimen.vod_share_preview_height);
				
				ObjectAnimator SX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, factorWidth);
				SX.setDuration(250);
				ObjectAnimator SY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, factorHeight);
				SY.setDuration(250);
				
				// Half the grid height is the same shift animateEnter applied, so the view returns
				// from that offset to zero.
				int height = shareGrid.getHeight()/2;
				ObjectAnimator TY = ObjectAnimator.ofFloat(target, "translationY", -height, 0);
		        TY.setDuration(250);
		
		        AnimatorSet aniSet = new AnimatorSet();
		        aniSet.play(SX).with(SY).with(TY);
		        aniSet.setInterpolator(new AccelerateInterpolator());
		        aniSet.start();
			}
        });
        // Finishes after 350 ms, which leaves time for the 250 ms exit animation to finish.
        target.postDelayed(new Runnable() {
			@Override
			public void run() {
				VodShareActivity.super.onBackPressed();
			}
        }, 350);
    }
    
    /**
     * Grows the preview out of a full-screen scale into its laid-out size while moving it up by
     * half the grid height.
     */
    private void animateEnter(final View target) {
    	// Posted so that the decor view and the grid are measured before their sizes are read.
    	target.post(new Runnable() {
			@Override
			public void run() {
				float factorWidth = getWindow().getDecorView().getWidth() /
						getResources().getDimension(R.dimen.vod_share_preview_width);
                float factorHeight = getWindow().getDecorView().getHeight() /
                		getResources().getDimension(R.dimen.vod_share_preview_height);
				
				// The start scale is the screen size over the preview size; a 1080 px wide screen
				// with a 540 px preview starts at 2.0 and shrinks to 1.0 over 350 ms.
				ObjectAnimator SX = ObjectAnimator.ofFloat(target, "scaleX", factorWidth, 1.0f);
				SX.setDuration(350);
				ObjectAnimator SY = ObjectAnimator.ofFloat(target, "scaleY", factorHeight, 1.0f);
				SY.setDuration(350);
				
				// Shifts the preview up by half the grid height, so a 300 px tall grid moves it
				// 150 px.
				int height = shareGrid.getHeight()/2;
				ObjectAnimator TY = ObjectAnimator.ofFloat(target, "translationY", 0, -height);
		        TY.setDuration(350);
		
		        AnimatorSet aniSet = new AnimatorSet();
		        aniSet.play(SX).with(SY).with(TY);
		        aniSet.setInterpolator(new AccelerateInterpolator());
		        aniSet.start();
			}
        });
    }

    /**
     * Only defers to the default handling; the results of chooser and share intents are not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
