/*
 * Both static start methods park a PlaybackSession in the PlaybackManager singleton and launch
 * this activity with only the session id. onCreate wires a BasicVodPresenter to the player view
 * and its panels. play then reads the session back, takes it out of the manager and opens its
 * current item. onNewIntent stops the running item and plays the new intent in the same instance.
 * The lifecycle callbacks drive the presenter: onResume resumes it, onPause cancels any recording
 * and changes its focus mode, and onDestroy detaches and releases it.
 */
package com.cyvolio.vodplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.basic.BasicVodPresenter;
import com.cyvolio.vodplayer.basic.BasicVodPresenter$1;
import com.cyvolio.vodplayer.basic.RecordControlPanel;
import com.cyvolio.vodplayer.basic.VolumeBrightnessMenu;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.param.VodPlaylist;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackManager;
import com.cyvolio.vodplayer.playback.PlaybackSession;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;
import com.cyvolio.vodplayer.report.PlayReporter;

/**
 * Full-screen video player. Like MusicPlayerActivity, the session to play is parked in
 * PlaybackManager and only its id travels in the intent; a VIEW intent with video data becomes a
 * one-item session. The presenter resumes at the position kept in the item's play history and saves
 * the position when the screen goes away.
 */
public class FullscreenPlayerActivity extends FragmentActivity {
    /**
     * Key of the long session-id extra. readSession reads it with a default of -1 when the extra
     * is absent.
     */
    static final String EXTRA_SESSION_ID = "intent_key_vod_player_play_list_id";

    BasicVodPresenter presenter;
    BasicVodPlayerView playerView;

    /**
     * Wraps a single VodParam in a one-item playlist navigator, then goes through the session
     * overload.
     */
    public static void start(Context context, VodParam param) {
        start(context, new PlaylistNavigator(new VodPlaylist(param), (byte) 0));
    }

    public static void start(Context context, PlaybackSession session) {
        PlaybackManager.getInstance().addSession(session);
        Intent intent = new Intent();
        intent.setClass(context, FullscreenPlayerActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, session.id);
        // A context that is not an Activity, such as an Application or a Service, has no task to
        // start into, so Android requires NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_player);
        playerView = (BasicVodPlayerView) findViewById(R.id.player_view);

        // The presenter must be built and attached to the view before play runs, since play hands
        // it the session and the source.
        presenter = new BasicVodPresenter();
        presenter.playMode = 0;
        presenter.playerView = playerView;
        playerView.setMediaPlayback(presenter);
        playerView.setPlayerActionSender(presenter);
        playerView.setOnGestureListener(new BasicVodPresenter$1(presenter));
        playerView.setGestureControlEnable(true);
        VolumeBrightnessMenu menu = new VolumeBrightnessMenu();
        menu.setPlayerState(presenter);
        playerView.setTopBarControl(menu);
        RecordControlPanel recordPanel = new RecordControlPanel();
        recordPanel.player = presenter;
        playerView.setRecordShareControl(recordPanel);
        playerView.setPlayerState(0);
        playerView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing session or item leaves nothing to show, so the screen reports the failure and
        // closes.
        if (!play(getIntent())) {
            ToastUtil.showText(this, getString(R.string.vod_player_error_get_params_fail));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only an intent that resolves to a session stops the running item. Any other intent
        // leaves the current playback running.
        if (presenter != null && readSession(intent) != null) {
            presenter.onPrepared();
            presenter.stopPlayback();
            presenter.resetFlags();
            play(intent);
        }
    }

    /**
     * Returns false when the intent holds no session or the session has no item at its index.
     * Returns true once the presenter is opening the source.
     */
    private boolean play(Intent intent) {
        PlaybackSession session = readSession(intent);
        if (session == null) {
            return false;
        }
        // The parked session is taken out of the manager now that the presenter holds it. A later
        // lookup of the same id then falls through to the VIEW branch of readSession.
        PlaybackManager.getInstance().removeSession(session);
        // A negative current index is treated as 0, so an index of -1 opens the first item.
        MediaSource source = session.getItem(Math.max(session.getCurrentIndex(), 0));
        if (source == null) {
            return false;
        }
        VodParam param = source.getInfo();
        if (param != null) {
            PlayReporter.reportOpenWithMode(param.videoFrom, param.playType, session.state);
        }
        presenter.setSourceWrapper(session);
        presenter.setSource(source);
        // The title comes from the item's parameters when they exist, otherwise from the source's
        // own name.
        presenter.setTitle(param != null ? param.title : source.getSourceName());
        // The saved position of the item is resumed once it is open.
        presenter.stopRequested = true;
        presenter.openSource();
        return true;
    }

    /**
     * The parked session for the id in the intent, or a one-item session for a VIEW intent.
     */
    @Nullable
    private PlaybackSession readSession(Intent intent) {
        if (intent == null) {
            return null;
        }
        // A parked session wins over the intent's data, so an intent carrying both plays the
        // session.
        PlaybackSession session = PlaybackManager.getInstance().getSession(intent.getLongExtra(EXTRA_SESSION_ID, -1L));
        if (session != null) {
            return session;
        }
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null) {
            VodParam param;
            // Content URIs are resolved through the content resolver with this context. File URIs
            // are resolved by their path, and any other scheme, such as http, by the URI itself.
            if (ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
                param = MediaItemFactory.fromContentUri(this, data);
            } else if (ContentResolver.SCHEME_FILE.equals(data.getScheme())) {
                param = MediaItemFactory.fromPath(data.getPath());
            } else {
                param = MediaItemFactory.fromUri(data);
            }
            if (param != null) {
                // The intent's MIME type travels with the item in extraS.
                param.extraS = intent.getType();
                return new PlaylistNavigator(new VodPlaylist(param), (byte) 0);
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.tryResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            // A recording in progress is cancelled when the screen leaves the foreground. The
            // record panel may be absent, hence the null check.
            if (presenter.isRecording() && playerView.getRecordShareControl() != null) {
                playerView.getRecordShareControl().cancelRecording();
            }
            presenter.setFocusMode(2);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // onDetach saves the position before the engine is closed.
            presenter.onDetach();
            presenter.stopPlayback();
            presenter.release();
            // Clearing the field makes the null checks in the other lifecycle callbacks skip the
            // released presenter.
            presenter = null;
        }
        super.onDestroy();
    }
}
