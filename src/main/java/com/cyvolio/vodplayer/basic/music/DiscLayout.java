/*
 * Turntable-style music player view: a three-page cover pager with a needle overlay, where the
 * middle page shows the current track and the outer pages show its neighbours. Scrolling to an
 * outer page sends a previous or next command through the PlayerCommands sender, then snaps the
 * pager back to the middle without animation, so the pager acts as an endless ring. The adapter
 * doubles as the page-change listener and shares the layout's playing flag, needle view and
 * background renderer. updateCovers redraws the pages from pendingCovers and fades a blurred cover
 * into the background view, which setPlayerBgView must supply first.
 */
package com.cyvolio.vodplayer.basic.music;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyvolio.vodplayer.R;
import com.cyvolio.vodplayer.basic.PlayerCommands;
import com.cyvolio.vodplayer.util.BlurTransformation;
import com.cyvolio.vodplayer.util.SafeBitmapDrawable;
import com.cyvolio.vodplayer.util.ViewBackgroundTransition;
import com.cyvolio.vodplayer.playback.PlaybackSession;

public class DiscLayout extends FrameLayout {
    private static final String TAG = DiscLayout.class.getSimpleName();

    private View playerBgView;
    /**
     * Created on the first setPlayerBgView call; while it is still null, loaded background bitmaps
     * are dropped.
     */
    ViewBackgroundTransition bgRenderer;

    public void setPlayerActionSender(PlayerCommands actionSender) {
        this.actionSender = actionSender;
    }

    private PlayerCommands actionSender;

    private DiscNeedleImageView needleView;
    public DiscCoverViewPager coverPager;
    public CoverPagerAdapter pagerAdapter;
    public PlaybackSession session;

    /**
     * Last value given to setPlaying; the adapter reads it when it restarts cover rotation.
     */
    private boolean playing = false;
    /**
     * True until the first setPlaying call; only that call may skip the needle animation.
     */
    private boolean needleAnimated = true;
    /**
     * Whether the first setPlaying call animates the needle; later calls always animate.
     */
    private boolean discFirstAnimated = true;

    public DiscLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DiscLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiscLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi
    public DiscLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        View.inflate(context, R.layout.vod_music_player_disc_layout, this);
        coverPager = (DiscCoverViewPager)findViewById(R.id.player_disc_cover);
        needleView = (DiscNeedleImageView)findViewById(R.id.player_disc_needle);

        pagerAdapter = new CoverPagerAdapter(coverPager);
        coverPager.addOnPageChangeListener(pagerAdapter);
        coverPager.setAdapter(pagerAdapter);
        // Start on the middle page so that both a previous page and a next page exist to swipe to.
        coverPager.setCurrentItem(1);

        pagerAdapter.notifyDataSetChanged();
    }

    public void setDiscFirstAnimated(boolean discFirstAnimated) {
        this.discFirstAnimated = discFirstAnimated;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // On the first call the needle animates only if discFirstAnimated is set, so the initial
        // state can be shown without motion; every later call animates.
        if (needleAnimated) {
            needleView.updatePlaying(playing, discFirstAnimated);
        } else {
            needleView.updatePlaying(playing, true);
        }
        pagerAdapter.setPlaying(playing);
        needleAnimated = false;
    }

    public View getPlayerBgView() {
        return playerBgView;
    }

    public void setPlayerBgView(View playerBgView) {
        this.playerBgView = playerBgView;
        // The first call builds the renderer around the view; later calls retarget the existing
        // renderer and re-register its attach listener instead of creating a new one.
        if (bgRenderer == null) {
            bgRenderer = new ViewBackgroundTransition(playerBgView);
        } else {
            bgRenderer.view = this.playerBgView;
            bgRenderer.registerAttachListener();
        }
    }

    /**
     * Fixed three-page ring adapter: page 1 is the centre, and pages 0 and 2 hold the covers on
     * either side of it.
     */
    public final class CoverPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Page views created up front for positions 0 to 2 and reused across instantiate and
         * destroy calls.
         */
        private SparseArray<DiscCoverView> pageViews;

        /**
         * Cover URL shown on each page position, filled by updateCovers.
         */
        public String[] currentCovers;

        /**
         * Set when an outer page is selected; cleared once the pager has been snapped back to the
         * centre.
         */
        private boolean needsWrap;
        private int selectedPage;

        /**
         * True from the start of a drag or a settle until the scroll goes idle.
         */
        public boolean dragging;
        /**
         * True only if a user touch-drag started since the last idle state. Settling alone leaves
         * it false, which separates swipes from scrolls started in code.
         */
        private boolean wasDragging;

        /**
         * Covers in the order previous, current, next; updateCovers places them left of, on and
         * right of the current page.
         */
        public String[] pendingCovers;
        public ViewPager pager;

        CoverPagerAdapter(ViewPager pager) {
            this.pageViews = new SparseArray<>(3);
            currentCovers = new String[3];
            selectedPage = 0;
            needsWrap = false;
            pendingCovers = new String[3];
            dragging = false;
            wasDragging = false;
            this.pager = pager;
            for (int i = 0; i < 3; i++) {
                pageViews.put(i, new DiscCoverView(pager.getContext()));
            }
        }

        public void setPlaying(boolean playing) {
            // Rotation starts only on the centre page and never during a drag or settle; every
            // other call stops the current page's rotation.
            if (playing && !dragging) {
                DiscCoverView item = getPageView(pager.getCurrentItem());
                if (item != null && pager.getCurrentItem() == 1) {
                    item.setRotating(true);
                }
            } else {
                DiscCoverView item = getPageView(pager.getCurrentItem());
                if (item != null) {
                    item.setRotating(false);
                }
            }
        }

        public void updateCovers(boolean force) {
            int currentItemIdx = this.pager.getCurrentItem();

            // Maps pendingCovers around the current item modulo 3. Example: with the pager on page
            // 2, page 2 gets pendingCovers[1], page (2+1)%3 = 0 gets pendingCovers[2], and page
            // (2-1+3)%3 = 1 gets pendingCovers[0].
            currentCovers[currentItemIdx] = pendingCovers[1];
            currentCovers[(currentItemIdx + 1) % 3] = pendingCovers[2];
            currentCovers[(currentItemIdx - 1 + 3) % 3] = pendingCovers[0];
            resetCovers();

            final DiscCoverView coverView = getPageView(currentItemIdx);
            if (coverView != null) {
                // resetCovers has just stopped every page; only the current page resumes, and only
                // while playing, after force has called stopRotation on it.
                if (force) {
                    coverView.stopRotation();
                }
                coverView.setRotating(playing);
            }

            String postCoverItem = pendingCovers[1];
            // An empty or null current cover falls back to the default background colour.
            // Otherwise a blurred ARGB_8888 bitmap is loaded, with its source cached on disk.
            if (TextUtils.isEmpty(postCoverItem)) {
                playerBgView.setBackgroundColor(playerBgView.getResources().getColor(R.color.vod_music_player_bg_default_color));
            } else {
                Glide.with(playerBgView.getContext())
                        .load(postCoverItem)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.color.vod_music_player_bg_default_color)
                        .dontAnimate()
                        .transform(new BlurTransformation(playerBgView.getContext()))
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                final Bitmap bitmap = (Bitmap) resource;
                                // Any running fade is cancelled, so the new cover starts its own
                                // fade instead of overlapping the old one.
                                if (bgRenderer != null) {
                                    ViewBackgroundTransition renderer = bgRenderer;
                                    if (renderer.animator != null) {
                                        renderer.animator.cancel();
                                        renderer.animator = null;
                                    }
                                    Context context = renderer.view.getContext();
                                    // The cover bitmap is the bottom layer and the cover colour is
                                    // drawn over it.
                                    Drawable[] layers = {new SafeBitmapDrawable(context.getResources(), bitmap),
                                            new ColorDrawable(context.getResources().getColor(R.color.vod_music_player_bg_cover))};
                                    LayerDrawable coverDrawable = new LayerDrawable(layers);
                                    ViewBackgroundTransition.BackgroundFadeListener transition =
                                            new ViewBackgroundTransition.BackgroundFadeListener(renderer.view, coverDrawable, renderer.layerDrawable);
                                    // The new drawable becomes the foreground layer of the
                                    // renderer's layer drawable, which is set as the view
                                    // background before the fade runs.
                                    transition.layer.setDrawableByLayerId(ViewBackgroundTransition.getForegroundId(), transition.drawable);
                                    transition.view.setBackground(transition.layer);
                                    if (renderer.animator == null) {
                                        // A 600 ms animator from 0 to 1 drives the fade; the
                                        // transition listens to both its updates and its lifecycle
                                        // events.
                                        renderer.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                                        renderer.animator.setDuration(600L);
                                        renderer.animator.addUpdateListener(transition);
                                        renderer.animator.addListener(transition);
                                    }
                                    renderer.animator.start();
                                }
                            }
                        });
            }
        }

        public void resetCovers() {
            // Shows each page's currentCovers entry and stops all rotation; callers restart the
            // current page when needed.
            for (int i = 0; i < 3; i++) {
                final DiscCoverView item = getPageView(i);
                if (item != null) {
                    item.setCoverImage(currentCovers[i]);
                    item.setRotating(false);
                }
            }
        }

        public DiscCoverView getPageView(int pageIndex) {
            return pageViews.get(pageIndex);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Normally returns a view built in the constructor; a new one is made only if none is
            // stored for the position.
            DiscCoverView itemView = pageViews.get(position);
            if (itemView == null) {
                itemView = new DiscCoverView(container.getContext());
                pageViews.put(position, itemView);
            }

            ((ViewPager) container).addView(itemView);
            // With three covers and three pages, the index always equals the position.
            int coverIndex = position % currentCovers.length;
            itemView.setCoverImage(currentCovers[coverIndex]);
            // Only the centre page may rotate, and only while playing.
            itemView.setRotating(position == 1 && playing);

            return pageViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view is detached but kept in pageViews for reuse.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The identity check works because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // do nothing
        }

        @Override
        public void onPageSelected(int page) {
            selectedPage = page;
            // Selecting page 0 or 2 retargets the centre and marks a wrap. During a user swipe the
            // skip is sent at once, and the snap back waits for the idle state. With no scroll in
            // progress, for example after a non-smooth setCurrentItem, the pager snaps to the
            // centre, redraws the covers and then sends the skip. During a settle with no prior
            // drag nothing happens here; the idle handler snaps back and sends no skip.
            if (page <= 0) {
                selectedPage = 1;
                needsWrap = true;
            } else if (page > 1) {
                selectedPage = 1;
                needsWrap = true;
            }

            if (dragging) {
                if (wasDragging) {
                    if (page <= 0) {
                        performUserSkip(false);
                        return;
                    } else if (page > 1) {
                        performUserSkip(true);
                        return;
                    }
                }
            } else {
                if (needsWrap) {
                    needsWrap = false;
                    // Selecting page 1 re-enters onPageSelected, which changes nothing because
                    // needsWrap is already cleared.
                    pager.setCurrentItem(selectedPage, false);
                    updateCovers(true);

                    if (page <= 0) {
                        performUserSkip(false);
                        return;
                    } else if (page > 1) {
                        performUserSkip(true);
                        return;
                    }
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // A drag that ended on an outer page snaps back here and counts as a non-swipe, so
            // updateCovers gets true. A drag that settled back on the centre page passes false,
            // which skips stopRotation.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                boolean isSwipe = wasDragging;
                wasDragging = false;
                dragging = false;
                if (needsWrap) {
                    needsWrap = false;
                    pager.setCurrentItem(selectedPage, false);
                    isSwipe = false;
                }
                updateCovers(!isSwipe);
                needleView.setPlaying(playing);

            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A touch-drag lifts the needle and halts the current disc until the scroll goes
                // idle.
                wasDragging = true;
                dragging = true;
                needleView.setPlaying(false);
                final DiscCoverView item = getPageView(pager.getCurrentItem());
                if (item != null) {
                    item.setRotating(false);
                }
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // Settling alone sets dragging but leaves wasDragging as it was.
                dragging = true;
            }
        }

        private void performUserSkip(boolean next) {
            if (actionSender != null) {
                // Sends action 8 for next or 7 for previous, with argument 1. Without a sender the
                // skip is dropped.
                actionSender.onActionWithArgs(next ? 8 : 7, 1, null);
            }
        }
    }
}
