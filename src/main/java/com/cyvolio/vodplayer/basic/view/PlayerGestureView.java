/*
 * onTouchEvent feeds each event to a GestureDetector. Its onScroll picks a gesture type on the
 * first move and then calls updateGesture on every move with the offset from the down point.
 * ACTION_UP or ACTION_CANCEL calls endGesture. startGesture records the starting position, volume
 * and brightness, so each update is computed from that start and never accumulated. Volume and
 * brightness change while the finger moves, but a seek is applied through the GestureDelegate only
 * on release.
 */
package com.cyvolio.vodplayer.basic.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.util.DeviceControl;

/**
 * Touch layer over the video: a tap and a double tap go to the GestureListener; when move gestures
 * are on and the controls are not locked, a horizontal drag seeks, a vertical drag on the right
 * half sets the volume and on the left half the window brightness. A hint shows the value while
 * dragging.
 */
public class PlayerGestureView extends FrameLayout {
    /**
     * Values held in gestureType. GESTURE_NONE means no drag is under way.
     */
    public static final int GESTURE_NONE = 0;
    public static final int GESTURE_PROGRESS = 1;
    public static final int GESTURE_VOLUME = 2;
    public static final int GESTURE_BRIGHTNESS = 3;
    /** A drag across the whole width moves the position by this many ms. */
    private static final int SEEK_RANGE_MS = 120 * 1000;

    /**
     * Receives 0 when a drag starts and 1 when it ends.
     */
    public interface GestureViewListener {
        void onGestureStateChanged(int gesture);
    }

    /**
     * Supplies the player's position and duration in ms, applies the final seek and reports
     * whether the controls are locked.
     */
    public interface GestureDelegate {
        int getCurrentPosition();

        int getDuration();

        void seekTo(long progress);

        boolean isControlLocked();
    }

    public interface GestureListener {
        boolean onSingleTap();

        boolean onDoubleTap();
    }

    public int gestureType = GESTURE_NONE;
    /**
     * Change from the start value in the running gesture: ms for progress, volume steps for
     * volume, levels for brightness. It is reset to 0 at the start and end of each gesture.
     */
    public int gestureOffset = 0;
    public TextView progressHintView;
    public TextView volumeHintView;
    public TextView brightnessHintView;

    private GestureViewListener viewListener;
    private GestureDelegate delegate;
    private GestureListener listener;
    private boolean enableMoveGesture;
    private GestureDetector detector;
    private int startPosition;
    private int startVolume;
    private int startBrightness;

    public PlayerGestureView(Context context) {
        this(context, null);
    }

    public PlayerGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressHintView = addHint(context);
        volumeHintView = addHint(context);
        brightnessHintView = addHint(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps count, so the first tap of a double tap is not also
                // taken as a single tap.
                return listener != null && listener.onSingleTap();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleTap();
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                // down can be null when the detector missed the down event, and then no offset can
                // be measured.
                if (down == null) {
                    return false;
                }
                float dx = move.getX() - down.getX();
                float dy = move.getY() - down.getY();
                // The type is chosen once per drag, from the first move. A mostly horizontal move
                // seeks; otherwise the side of the down point picks volume or brightness. On a
                // 1080 px wide view, a vertical drag starting at x 700 controls volume.
                if (gestureType == GESTURE_NONE) {
                    // Returning false leaves a disabled or locked drag unhandled. The type stays
                    // NONE, so later moves test the conditions again.
                    if (!enableMoveGesture || delegate == null || delegate.isControlLocked()) {
                        return false;
                    }
                    startGesture(Math.abs(dx) > Math.abs(dy) ? GESTURE_PROGRESS
                            : (down.getX() > getWidth() / 2f ? GESTURE_VOLUME : GESTURE_BRIGHTNESS));
                }
                updateGesture(dx, dy);
                return true;
            }
        });
    }

    private TextView addHint(Context context) {
        TextView hint = new TextView(context);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0x99000000);
        hint.setVisibility(GONE);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return hint;
    }

    public void setViewListener(GestureViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setDelegate(GestureDelegate delegate) {
        this.delegate = delegate;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setEnableMoveGesture(boolean enable) {
        enableMoveGesture = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Ends only a drag that actually started. ACTION_CANCEL passes false, so no seek is made.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureType != GESTURE_NONE) {
            endGesture(action == MotionEvent.ACTION_UP);
        }
        return handled || super.onTouchEvent(event);
    }

    private void startGesture(int type) {
        gestureType = type;
        gestureOffset = 0;
        startPosition = delegate.getCurrentPosition();
        startVolume = DeviceControl.getVolume();
        // A context that is not an Activity starts brightness at 0. A negative window value falls
        // back to the system brightness as the starting point.
        startBrightness = getContext() instanceof Activity ? DeviceControl.getWindowBrightness((Activity) getContext()) : 0;
        if (startBrightness < 0) {
            startBrightness = DeviceControl.getSystemBrightness();
        }
        if (viewListener != null) {
            viewListener.onGestureStateChanged(0);
        }
    }

    private void updateGesture(float dx, float dy) {
        // Width and height are kept at 1 or more, so a view not yet laid out cannot cause a
        // division by zero.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        if (gestureType == GESTURE_PROGRESS) {
            int duration = delegate.getDuration();
            // A 540 px drag on a 1080 px view gives 0.5 * 120000 = 60000 ms. From 100000 ms in a
            // 130000 ms clip, the target clamps to 130000, so the offset becomes 30000.
            gestureOffset = (int) (dx / width * SEEK_RANGE_MS);
            int target = clamp(startPosition + gestureOffset, 0, duration);
            gestureOffset = target - startPosition;
            showHint(progressHintView, PlayerLaunchers.formatDuration(target, false) + " / "
                    + PlayerLaunchers.formatDuration(duration, false));
        } else if (gestureType == GESTURE_VOLUME) {
            int max = DeviceControl.getMaxVolume();
            // Dragging up (negative dy) raises the volume, and a full-height drag covers the whole
            // range. With max 15 and start 5, a dy of -540 on 1080 px adds 7 (7.5 truncated),
            // giving volume 12 and a hint of 80%.
            int volume = clamp(startVolume + (int) (-dy / height * max), 0, max);
            gestureOffset = volume - startVolume;
            DeviceControl.setVolume(volume);
            showHint(volumeHintView, (max > 0 ? volume * 100 / max : 0) + "%");
        } else if (gestureType == GESTURE_BRIGHTNESS) {
            // Brightness stays within 1 to 255, so the window is never set fully dark. The hint
            // shows it as a percentage: 128 gives 50%.
            int brightness = clamp(startBrightness + (int) (-dy / height * 255), 1, 255);
            gestureOffset = brightness - startBrightness;
            if (getContext() instanceof Activity) {
                DeviceControl.setWindowBrightness(brightness, (Activity) getContext());
            }
            showHint(brightnessHintView, brightness * 100 / 255 + "%");
        }
    }

    private void endGesture(boolean apply) {
        // A release with no net change makes no seek. The target is the clamped value from the
        // last update.
        if (apply && gestureType == GESTURE_PROGRESS && delegate != null && gestureOffset != 0) {
            delegate.seekTo(startPosition + gestureOffset);
        }
        gestureType = GESTURE_NONE;
        gestureOffset = 0;
        progressHintView.setVisibility(GONE);
        volumeHintView.setVisibility(GONE);
        brightnessHintView.setVisibility(GONE);
        if (viewListener != null) {
            viewListener.onGestureStateChanged(1);
        }
    }

    private static void showHint(TextView hint, String text) {
        hint.setText(text);
        hint.setVisibility(VISIBLE);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
