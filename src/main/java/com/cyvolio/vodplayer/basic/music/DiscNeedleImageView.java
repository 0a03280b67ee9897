/*
 * Needle overlay that swings about its top-left corner between a rest angle of -30 degrees and a
 * play angle of 0, using two 300 ms linear rotation animators. updatePlaying acts only when the
 * state changes: it either snaps straight to the target angle or animates there. When asked to
 * play while the lift animation is still running, it waits for that animation to end before
 * lowering.
 */
package com.cyvolio.vodplayer.basic.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class DiscNeedleImageView extends AppCompatImageView {
    private ObjectAnimator engageAnimator;
    private ObjectAnimator disengageAnimator;

    private boolean playing = false;

    /**
     * Rotation in degrees while not playing; the view starts at this angle.
     */
    private float restAngle = -30.0f;
    private float playAngle = 0;

    public DiscNeedleImageView(Context context) {
        super(context);
        initAnimators();
    }

    public DiscNeedleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    public DiscNeedleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimators();
    }

    private void initAnimators() {

        // Runs from the play angle to the rest angle; its fixed start value means it always begins
        // at 0 degrees.
        engageAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[]{playAngle, restAngle});
        engageAnimator.setDuration(300);
        engageAnimator.setRepeatCount(0);
        engageAnimator.setInterpolator(new LinearInterpolator());

        // Runs from the rest angle to the play angle.
        disengageAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[]{restAngle, playAngle});
        disengageAnimator.setDuration(300);
        disengageAnimator.setRepeatCount(0);
        disengageAnimator.setInterpolator(new LinearInterpolator());

        // A top-left pivot makes rotation swing the needle around that corner.
        setPivotX(0);
        setPivotY(0);
        setRotation(restAngle);
    }

    public void setPlaying(boolean p) {
        updatePlaying(p, true);
    }

    public final void updatePlaying(boolean p, boolean animated) {
        // A repeated value is ignored, so passing the current state never restarts an animation.
        if (playing == p) {
            return;
        }

        playing = p;
        if (!animated) {
            engageAnimator.cancel();
            disengageAnimator.cancel();
            if (p) {
                setPivotX(0);
                setPivotY(0);
                setRotation(playAngle);
            } else {
                setPivotX(0);
                setPivotY(0);
                setRotation(restAngle);
            }
            return;
        }

        if (p) {
            final Runnable p2 = new Runnable() {
                @Override
                public void run() {
                    setPivotX(0);
                    setPivotY(0);
                    disengageAnimator.start();
                }
            };

            if (engageAnimator.isRunning()) {
                engageAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The one-shot listener removes itself and lowers the needle only if
                        // playing is still true when the lift ends, so a stop that arrives in
                        // between cancels the lowering.
                        animation.removeListener(this);
                        if (playing) {
                            p2.run();
                        }
                    }
                });
            } else {
                p2.run();
            }
        } else {
            // Stopping cancels any lowering in progress and lifts the needle from the play angle.
            if (disengageAnimator.isRunning()) {
                disengageAnimator.cancel();
            }
            setPivotX(0);
            setPivotY(0);
            engageAnimator.start();
        }
    }
}
