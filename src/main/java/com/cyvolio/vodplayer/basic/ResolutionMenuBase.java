/*
 * Drives the resolution label, the resolution drop-down and the favorite button of the player's
 * menu bar. Callers give it the presenter with setPlayerState, then bindView wires the views and
 * builds the popup; update or refresh later redraw the label and favorite state from the
 * presenter's current source. The drop-down lists the children of the source, and its selection
 * and dismissal are handled by ResolutionSelectListener and MenuDismissListener, which reach back
 * into playerState, playerView and dismissMenu. While the drop-down is open, control auto-hide is
 * off, and dismissMenu or the dismiss listener turns it back on.
 */
package com.cyvolio.vodplayer.basic;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltetix.common.datalogic.favorite.FavoriteCallback;
import com.eltetix.common.datalogic.favorite.FavoriteManager;
import com.eltetix.common.datalogic.favorite.FavoriteTypes;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.view.BasePlayerPanel;
import com.cyvolio.vodplayer.basic.view.BasicVodPlayerView;
import com.cyvolio.vodplayer.basic.widget.PlayQualityCheckItem;
import com.cyvolio.vodplayer.basic.widget.ResolutionPopupWindow;
import com.cyvolio.vodplayer.param.VodParam;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playback.NestedMediaSource;
import com.cyvolio.vodplayer.widget.FavoriteButton;

import java.util.Collections;
import java.util.List;

/**
 * 分辨率相关的菜单
 */
public class ResolutionMenuBase extends BasePlayerPanel {
    /** 播放状态管理器 */
    protected BasicVodPresenter playerState;
    /**
     * Set by bindView and null until then; the refresh, dismiss and favorite paths check for null.
     */
    protected BasicVodPlayerView playerView;
    /** 收藏记录的 来源 */
    private String sourceName = "video_detail";
    /**
     * Present only when the layout has R.id.player_favorite_btn, so every use checks for null.
     */
    @Nullable
    private FavoriteButton favoriteButton;
    /** 分辨率菜单 */
    ResolutionPopupWindow qualityMenu;
    /** 分辨率的 文字 */
    private TextView resolutionText;

    /**
     * Returns this for chaining; the refresh paths tolerate the presenter still being null.
     */
    public final ResolutionMenuBase setPlayerState(BasicVodPresenter presenter) {
        this.playerState = presenter;
        return this;
    }

    /**
     * Subclasses must call this first, because it stores playerView, which the popup creation
     * below and subclass code read.
     */
    @CallSuper
    public void bindView(BasicVodPlayerView playerView, View view) {
        this.playerView = playerView;

        resolutionText = (TextView) view.findViewById(R.id.tv_menu_resolution);
        /** 切换分辨率 */
        resolutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the label closes an open menu instead of reopening it.
                if (qualityMenu != null && qualityMenu.isShowing()) {
                    dismissMenu();
                    return;
                }
                if (qualityMenu != null) {
                    // The entries are the children of the current source; a missing presenter,
                    // source or child list counts as empty, and then no menu is shown.
                    List<NestedMediaSource> list = null;
                    if (playerState != null && playerState.source != null) {
                        list = playerState.source.getChildren();
                    }
                    if (list == null) {
                        list = Collections.emptyList();
                    }
                    if (!list.isEmpty()) {
                        if (ResolutionMenuBase.this.playerView != null) {
                            // Keeps the controls on screen while the menu is open; auto-hide is
                            // turned back on when the menu is dismissed.
                            ResolutionMenuBase.this.playerView.showControls();
                            ResolutionMenuBase.this.playerView.cancelAutoHide();
                            ResolutionMenuBase.this.playerView.setAutoHideControlsEnable(false);
                        }
                        // Read before the items are rebuilt. Items whose text equals this label
                        // are checked and the rest unchecked; with an empty label no item's check
                        // state is touched.
                        String selected = getSelectedResolution();
                        qualityMenu.resolutions = list;
                        qualityMenu.refreshItems();
                        if (!TextUtils.isEmpty(selected)) {
                            for (int i = 0; i < qualityMenu.radioGroup.getChildCount(); i++) {
                                View child = qualityMenu.radioGroup.getChildAt(i);
                                if (child instanceof PlayQualityCheckItem) {
                                    PlayQualityCheckItem item = (PlayQualityCheckItem) child;
                                    item.setCheckedInner(selected.contentEquals(item.getText()));
                                }
                            }
                        }
                        qualityMenu.showAsDropDown(v);
                    }
                }
            }
        });
        /** 分辨率菜单 */
        qualityMenu = new ResolutionPopupWindow(this.playerView.getContext());
        // 默认的列表点击监听器
        qualityMenu.listener = new ResolutionSelectListener(this);
        // Created after the click listener above, which reads qualityMenu only at click time;
        // every dismissal of the popup runs MenuDismissListener.
        qualityMenu.setOnDismissListener(new MenuDismissListener(this));

        // Without this button in the layout, only the label and the menu are wired.
        favoriteButton = (FavoriteButton) view.findViewById(R.id.player_favorite_btn);
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFavorite();
                }
            });
        }
    }

    /**
     * Redraws the label and the favorite state, and closes the menu only when dismissMenu is true,
     * whereas refresh always closes it.
     */
    @CallSuper
    public void update(boolean dismissMenu) {
        refreshResolutionText();
        refreshFavorite();
        if (dismissMenu) {
            dismissMenu();
        }
    }

    /**
     * 刷新
     */
    public final void refresh() {
        refreshResolutionText();
        refreshFavorite();
        dismissMenu();
    }

    /** 刷新分辨率的文字 */
    private void refreshResolutionText() {
        // Until a presenter and a source exist, nothing changes, not even the label's visibility.
        if (playerState == null) {
            return;
        }
        MediaSource source = playerState.source;
        if (source == null) {
            return;
        }

        if (resolutionText != null) {
            // The label is shown only when getSize() returns 3 and the source is either cancelled
            // or has a non-empty label; in every other case it is hidden.
            if (source.getSize() == 3) {
                String selected = getSelectedResolution();
                if (source.isCancelled() || !TextUtils.isEmpty(selected)) {
                    // A label that PlayerLaunchers.isPresent rejects is replaced by the auto
                    // quality string.
                    if (!PlayerLaunchers.isPresent(selected)) {
                        selected = resolutionText.getResources().getString(R.string.vod_player_quality_auto);
                    }
                    resolutionText.setVisibility(View.VISIBLE);
                    resolutionText.setText(selected);
                    return;
                }
            }
            resolutionText.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the drop-down and turns control auto-hide back on; before bindView has created the
     * menu it does nothing.
     */
    @SuppressWarnings("WeakerAccess")
    final void dismissMenu() {
        if (qualityMenu == null) {
            return;
        }
        qualityMenu.dismiss();
        if (playerView != null) {
            playerView.setAutoHideControlsEnable(true);
        }
    }

    /**
     * 获得当前分辨率
     */
    private String getSelectedResolution() {
        // Callers reach this only after checking that playerState is non-null. Only a
        // NestedMediaSource has a label; any other source yields the empty string.
        MediaSource source = playerState.source;

        return (source instanceof NestedMediaSource) ? ((NestedMediaSource) source).label : "";
    }

    /** 刷新收藏按钮 */
    private void refreshFavorite() {
        // Without a presenter nothing changes; without a source the button is hidden.
        if (playerState == null) {
            return;
        }
        if (playerState.source == null) {
            setFavoriteVisible(false);
            return;
        }

        VodParam param = playerState.source.getInfo();
        // The button appears only when the source info has a non-empty resId, and its state comes
        // from FavoriteManager, looked up by resType and resId.
        boolean showFavBtn = (param != null) && !TextUtils.isEmpty(param.resId);

        if (showFavBtn) {
            setFavoriteVisible(true);
            boolean favorite = false;
            if (param != null) {
                favorite = FavoriteManager.getInstance().isFavorite(param.resType, param.resId);
            }

            if (favoriteButton != null) {
                favoriteButton.setFavoriteState(favorite);
            }
        } else {
            setFavoriteVisible(false);
        }
    }

    // ------------------ 事件触发的 -----------
    /**
     * 添加收藏
     */
    public final void addFavorite() {
        // Returns without action when the presenter, view, source or source info is missing.
        if (playerState == null || playerView == null || playerState.source == null)
            return;

        VodParam param = playerState.source.getInfo();
        if (param == null)
            return;

        FavoriteManager w = FavoriteManager.getInstance();
        playerView.getContext();
        // The request carries the source's type, id, title, image, link and duration, tagged with
        // sourceName and an empty callback; the button state is not redrawn here.
        w.checkFavorite(new FavoriteManager.FavoriteRequest(param.resType, param.resId, param.title, param.imageUrl, param.refUrl,
                param.duration, new FavoriteTypes.FavoriteType(sourceName, false), new FavoriteCallback() {
        }));
    }

    @SuppressWarnings("WeakerAccess")
    private void setFavoriteVisible(boolean visible) {
        if (favoriteButton != null)
            favoriteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
