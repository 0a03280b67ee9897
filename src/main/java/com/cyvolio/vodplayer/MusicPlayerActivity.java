/*
 * Full-screen music player screen that owns a MusicPlayerController while visible and can hand it
 * to the mini player on back. It is opened either with a playlist registered in PlaybackManager
 * under an id, with an ACTION_VIEW Uri turned into a one-item playlist, or from the mini player,
 * in which case it takes over that player's controller. bindPlayer wires the controller to the
 * view and the MusicPanel, applyPlaylist starts playback and the notification, and detachPlayer
 * passes ownership back to the mini player and clears the field so onDestroy does not release it.
 * A one-shot download request read from the intent is sent through the state listener.
 */
package com.cyvolio.vodplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.app.common.util.PreferenceHelper;
import com.eltetix.x.commonui.widget.ToastUtil;
import com.cyvolio.vodplayer.basic.BasePlayer;
import com.cyvolio.vodplayer.basic.MusicPlayerController;
import com.cyvolio.vodplayer.basic.music.MusicPanel;
import com.cyvolio.vodplayer.basic.music.MusicPlayerView;
import com.cyvolio.vodplayer.foreground.PlayerController;
import com.cyvolio.vodplayer.mini.MiniPlayerManager;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.param.VodPlaylist;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.PlaybackManager;
import com.cyvolio.vodplayer.playback.PlaybackSession;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;
import com.cyvolio.vodplayer.report.PlayReporter;

public class MusicPlayerActivity extends FragmentActivity  {
    /**
     * Null after detachPlayer; every use checks for null because ownership may have moved to the
     * mini player.
     */
    MusicPlayerController playerController;
    private MusicPanel viewController = new MusicPanel();
    /**
     * Fires at most once per request: state 34 cancels the pending request, state 16 keeps
     * waiting, and any other state sends action 103 and clears the flag.
     */
    private BasePlayer.StateListener playerObserver = new BasePlayer.StateListener() {
        @Override
        public void onPlayStateChange(int playState, int extra) {
            if(playState == 34) {
                shouldDownload = false;
            } else if(playState != 16 && shouldDownload && playerController != null) {
                playerController.onActionWithArgs(103, 0, null);
                shouldDownload = false;
            }
        }
    };
    private boolean shouldDownload;

    /**
     * The playlist is parked in PlaybackManager and only its id travels in the intent;
     * handleViewIntent looks it up and removes it. NEW_TASK lets a non-Activity context start the
     * screen.
     */
    public static void start(Context context, PlaylistNavigator payload) {
        PlaybackManager.getInstance().addSession(payload);

        Intent intent = new Intent();
        intent.setClass(context, MusicPlayerActivity.class);
        intent.putExtra("intent_key_vod_player_play_list_id", payload.id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_key_should_download", false);
        context.startActivity(intent);
        if(context instanceof Activity)
            ((Activity)context).overridePendingTransition(R.anim.commonui_translate_slide_in_bottom, R.anim.commonui_translate_slide_out_bottom);
    }

    /**
     * The flag makes onCreate adopt the mini player's controller instead of building one from the
     * intent.
     */
    public static void startFromMiniPlayer(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MusicPlayerActivity.class);
        intent.putExtra("transition_form_mini_player", true);
        intent.putExtra("is_favorite_from_notification", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if(context instanceof Activity)
            ((Activity)context).overridePendingTransition(R.anim.commonui_translate_slide_in_bottom, R.anim.commonui_translate_slide_out_bottom);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_player);
        if(getIntent().getBooleanExtra("transition_form_mini_player", false)) {
            // Clearing the mini player's reference right after taking the controller keeps a
            // single owner of it.
            if(MiniPlayerManager.getInstance().hasMusicPlayer()) {
                playerController = MiniPlayerManager.getInstance().getMusicPlayer();
                MiniPlayerManager.getInstance().setPlayer(null);
            }

            if(playerController == null) {
                playerController = new MusicPlayerController();
            }

            // If playback was already running it continues without auto-resume; otherwise playback
            // starts after 200 ms on the decor view, rechecking the field in case the player was
            // detached meanwhile.
            boolean playing = playerController.isPlayingState();
            bindPlayer(playerController);
            if(playing) {
                playerController.autoResume = false;
            } else {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if(playerController != null) {
                            playerController.startPlayback();
                        }
                    }
                }, 200L);
            }

            PlayerController.getInstance().setPlayer(playerController);
            PlayerController.getInstance().startNotification();
        } else {
            // Passing null makes bindPlayer create a fresh controller; if the intent yields no
            // playlist the screen closes immediately.
            bindPlayer((MusicPlayerController)null);
            if(!handleViewIntent(getIntent())) {
                finish();
                applyExitTransition();
            }
        }
        handleFavoriteIntent(getIntent());
        readDownloadExtra(getIntent());
    }

    private void handleFavoriteIntent(Intent intent) {
        boolean favorite = intent.getBooleanExtra("is_favorite_from_notification", false);
        if(favorite && playerController != null) {
            Bundle extras = new Bundle();
            extras.putString("extra_from", "music_tips");
            playerController.sendBundleCommand(extras);
        }
    }

    /**
     * The extra is removed so the same Intent read again does not re-arm the download request.
     */
    private void readDownloadExtra(Intent intent) {
        shouldDownload = intent.getBooleanExtra("extra_key_should_download", false);
        intent.removeExtra("extra_key_should_download");
    }

    @Override
    protected void onDestroy() {
        // Only a controller still owned here is stopped and released; one handed to the mini
        // player survives destruction. The observer is unregistered first so the stop does not
        // reach this screen's listener.
        if(playerController != null) {
            playerController.state.observers.statusObservers.unregisterObserver(playerObserver);
            playerController.stopPlayback();
            playerController.release();
            PlayerController.getInstance().stopNotification();
            PlayerController.getInstance().setPlayer(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // detachPlayer returning true means the screen has already finished after the handoff, so
        // default back handling is skipped.
        if(!detachPlayer()) {
            if(playerController != null)
                playerController.onDetach();
            super.onBackPressed();
            ToastUtil.cancelToast();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Mini player transitions carry no content, so only other intents are parsed for a new
        // playlist.
        if(!intent.getBooleanExtra("transition_form_mini_player", false)) {
            handleViewIntent(intent);
        }
        handleFavoriteIntent(intent);
        readDownloadExtra(intent);
    }

    private void bindPlayer(MusicPlayerController controller) {
        MusicPlayerView playerView = (MusicPlayerView)findViewById(R.id.player_view);
        // A new controller animates the disc from the start, while an adopted one keeps its
        // current disc state.
        if(controller == null) {
            controller = new MusicPlayerController();
            playerView.setDiscFirstAnimated(true);
        } else {
            playerView.setDiscFirstAnimated(false);
        }

        controller.state.observers.statusObservers.registerObserver(playerObserver);
        this.playerController = controller;
        this.playerController.setRepeatMode(3);
        controller.musicPlayerView = playerView;
        if(controller.musicPlayerView != null) {
            controller.musicPlayerView.setPlayerActionSender(controller);
            controller.openInternal();
        }
        // The back arrow mirrors onBackPressed but finishes with the slide-out animation instead
        // of default back handling.
        playerView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!detachPlayer()) {
                    if(playerController != null)
                        playerController.onDetach();
                    finish();
                    applyExitTransition();
                }
            }
        });
        viewController.bindPlayer(playerController);
        playerView.setViewController(viewController);
        playerController.openInternal();
        playerController.setPlayerListener(viewController);
        // An adopted controller may already carry a playlist; the panel is given it so its list
        // matches what is playing.
        if(playerController.sourceWrapper instanceof PlaylistNavigator) {
            viewController.setPlaylist((PlaylistNavigator) playerController.sourceWrapper);
            viewController.bindPlayer(playerController);
        }
    }

    private boolean handleViewIntent(Intent intent) {
        VodPlaylist queue = null;
        if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri param = intent.getData();
            VodParam mediaParam = null;
            // content Uris are queried, file Uris use their path, and any other scheme keeps the
            // Uri string as the url. The MIME type goes into extraS and autoPlay is set.
            if(ContentResolver.SCHEME_CONTENT.equals(param.getScheme())) {
                mediaParam = MediaItemFactory.fromContentUri(this, param);
            } else if(ContentResolver.SCHEME_FILE.equals(param.getScheme())) {
                mediaParam = MediaItemFactory.fromPath(param.getPath());
            } else {
                mediaParam = MediaItemFactory.fromUri(param);
            }

            mediaParam.extraS = intent.getType();
            mediaParam.autoPlay = true;
            queue = new VodPlaylist(mediaParam);
        }

        long playlistId = intent.getLongExtra("intent_key_vod_player_play_list_id", -1L);
        // A registered playlist wins over VIEW data; the default id -1 finds no session, so VIEW
        // data is then used. The session is removed after applying so it is consumed once.
        PlaybackSession session = PlaybackManager.getInstance().getSession(playlistId);
        if(session instanceof PlaylistNavigator) {
            PlaylistNavigator playlist = (PlaylistNavigator)session;
            this.applyPlaylist(playlist);
            PlaybackManager.getInstance().removeSession(session);

            VodParam startParam;
            int playerMode;
            if(playlist.queue != null && playlist.queue.current() != null) {
                startParam = playlist.queue.current();
                playerMode = session.state;
                PlayReporter.reportOpenWithMode(startParam.videoFrom, startParam.playType, playerMode);
            }

            return true;
        } else {
            int playerMode = 0;
            if(queue != null && queue.current() != null) {
                VodParam startParam = queue.current();
                PlayReporter.reportOpenWithMode(startParam.videoFrom, startParam.playType, 0);
                PlaylistNavigator state = new PlaylistNavigator(queue, (byte)0);
                // The saved repeat mode is accepted only in 0..2; anything else, e.g. 5, falls
                // back to 0.
                int savedMode = PreferenceHelper.getMainPreferences(AppGlobals.InstanceHolder.instance.application).getInt("vod_player_repeat_mode", 0);
                if(savedMode >= 0 && savedMode <= 2) {
                    playerMode = savedMode;
                }

                state.setState(playerMode);
                this.applyPlaylist(state);
                return true;
            } else {
                ToastUtil.showText(this, getString(R.string.vod_player_error_get_params_fail));
                return false;
            }
        }
    }

    private void applyPlaylist(PlaylistNavigator playlist) {
        // The item at the queue's current index becomes the first source played.
        MediaSource source = playlist.getItem(playlist.queue.index);
        // Any mini player is released first so only one music player stays active.
        if(MiniPlayerManager.getInstance().hasMusicPlayer()) {
            MiniPlayerManager.getInstance().release();
        }

        if(this.playerController != null) {
            this.playerController.stopRequested = false;
            this.playerController.setSourceWrapper(playlist);
            this.playerController.startPlaySource(source);
        }

        if(this.viewController != null) {
            this.viewController.setPlaylist(playlist);
            this.viewController.bindPlayer(this.playerController);
        }

        PlayerController.getInstance().setPlayer(this.playerController);
        PlayerController.getInstance().startNotification();
    }

    /**
     * Returns true when the controller was handed to the mini player and the screen finished; with
     * no controller, or no ActivityManager, it returns false, though in the latter case the
     * handoff has already happened.
     */
    private boolean detachPlayer() {
        if(playerController == null) {
            return false;
        } else {
            if(playerController.musicPlayerView != null) {
                playerController.musicPlayerView.setPlayerActionSender(null);
            }
            playerController.musicPlayerView = null;
            this.playerController.reset();
            PlayReporter.report(EventBuilder.create("videobox_miniplay",
                    "play_audio_click"));
            MiniPlayerManager.getInstance().setPlayer(this.playerController);
            PlayerController.getInstance().setPlayer(this.playerController);
            this.playerController = null;
            ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            if(activityManager == null) {
                return false;
            } else {
                // When this screen is the only activity in its task, the app's main activity is
                // launched after finishing so back does not leave the app.
                if(activityManager.getRunningTasks(1).get(0).numActivities > 1) {
                    this.finish();
                    this.applyExitTransition();
                } else {
                    this.finish();
                    this.applyExitTransition();
                    ComponentName componentName = new ComponentName(getPackageName(), "com.eltetix.videobox.main.MainActivity");
                    Intent mainIntent = new Intent();
                    mainIntent.setComponent(componentName);
                    this.startActivity(mainIntent);
                }

                return true;
            }
        }
    }

    /**
     * Reuses the slide animations applied on opening, now for closing.
     */
    private void applyExitTransition() {
        this.overridePendingTransition(R.anim.commonui_translate_slide_in_bottom, R.anim.commonui_translate_slide_out_bottom);
    }

}
