/*
 * Shows an animated sniff button inside a host container. show() inflates a fresh button layout
 * into the container, then runs one chained animation: a tap-to-download label slides in, moves
 * on, settles back, pauses, and is replaced by an icon that grows in. The container and activity
 * fields must be set before show(), because it uses both without null checks. The three distance
 * fields shape the label's motion. The shown flag makes repeated show() calls no-ops until hide()
 * clears it.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.eltetix.videobox.R;

public final class SniffButtonController {
    /**
     * Pixels the label moves back after its forward move, producing the settle step.
     */
    int bounceDistance;
    ViewGroup container;
    /**
     * Pixels the label moves forward right after sliding in.
     */
    int slideDistance;
    boolean shown;
    View.OnClickListener clickListener;
    /**
     * Pixels the label travels while it fades out and the icon appears.
     */
    int shiftDistance;
    private View buttonContainer;
    Activity activity;
    View tapDownloadView;
    View iconView;

    /**
     * True when any of the three inflated views or the activity is null; show() leaves the button
     * hidden and hide() does nothing in that case.
     */
    private boolean hasMissingViews() {
        boolean z = true;
        if (!(this.buttonContainer == null || this.tapDownloadView == null || this.iconView == null)) {
            if (this.activity != null) {
                z = false;
            }
        }
        return z;
    }

    public final void show() {
        if (!this.shown) {
            if (!(this.tapDownloadView == null || this.iconView == null)) {
                this.tapDownloadView.clearAnimation();
                this.iconView.clearAnimation();
            }
            // Every call starts from a freshly inflated layout, so views and click listeners from
            // an earlier show() are dropped.
            this.container.removeAllViews();
            this.activity.getLayoutInflater().inflate(R.layout.layout_sniff_button, this.container, true);
            this.buttonContainer = this.container.findViewById(R.id.sniff_btn_container);
            this.tapDownloadView = this.container.findViewById(R.id.tv_tap_download);
            this.iconView = this.container.findViewById(R.id.iv_btn);
            if (this.clickListener != null) {
                this.tapDownloadView.setOnClickListener(this.clickListener);
                this.iconView.setOnClickListener(this.clickListener);
            }
            // Both views start hidden. The label becomes visible only if all views were found, and
            // the icon only when the exit step starts.
            this.tapDownloadView.setVisibility(View.GONE);
            this.iconView.setVisibility(View.GONE);
            this.shown = false;
            if (!this.hasMissingViews()) {
                this.shown = true;
                this.buttonContainer.setVisibility(View.VISIBLE);
                this.tapDownloadView.setVisibility(View.VISIBLE);
                AnimatorSet animatorSet = new AnimatorSet();
                // Timeline: slide in from one label width to the right (300 ms), forward by
                // slideDistance (200 ms), back by bounceDistance (300 ms), a 1000 ms pause
                // animator, then the exit step (300 ms), about 2100 ms in all. Example with x 0,
                // width 200, slide 40 and bounce 10: the label moves 200 to 0, then 0 to 40, then
                // 40 to 30.
                float x = this.tapDownloadView.getX();
                ObjectAnimator in1Animation = ObjectAnimator.ofFloat(this.tapDownloadView, "x", new float[]{x + ((float) this.tapDownloadView.getWidth()), x});
                in1Animation.setDuration(300L).setInterpolator(new LinearInterpolator());
                ObjectAnimator in2Animation = ObjectAnimator.ofFloat(this.tapDownloadView, "x", new float[]{x, ((float) this.slideDistance) + x});
                in2Animation.setDuration(200L).setInterpolator(new DecelerateInterpolator());
                ObjectAnimator breathAnimation = ObjectAnimator.ofFloat(this.tapDownloadView, "x", new float[]{((float) this.slideDistance) + x, (((float) this.slideDistance) + x) - ((float) this.bounceDistance)});
                breathAnimation.setDuration(300L).setInterpolator(new DecelerateInterpolator());
                ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{0, 2000});
                valueAnimator.setDuration(1000L);
                ObjectAnimator out1Animation = ObjectAnimator.ofFloat(this.tapDownloadView, "x", new float[]{x, ((float) this.shiftDistance) + x});
                out1Animation.setDuration(300L).setInterpolator(new AccelerateInterpolator());
                ObjectAnimator valueAnimator2 = ObjectAnimator.ofFloat(this.tapDownloadView, "alpha", new float[]{1.0F, 0.0F});
                valueAnimator2.setDuration(300L).setInterpolator(new LinearInterpolator());
                // The icon is made visible only as the exit step begins, so its scale-up from 0 is
                // the first thing seen of it.
                out1Animation.addListener(new AnimatorListenerAdapter() {
                    public final void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        iconView.setVisibility(View.VISIBLE);
                    }
                });
                ObjectAnimator out2Animation = ObjectAnimator.ofFloat(this.iconView, "scaleX", new float[]{0.0F, 1.0F});
                out2Animation.setDuration(300L).setInterpolator(new AccelerateInterpolator());
                ObjectAnimator valueAnimator4 = ObjectAnimator.ofFloat(this.iconView, "scaleY", new float[]{0.0F, 1.0F});
                valueAnimator4.setDuration(300L).setInterpolator(new AccelerateInterpolator());
                ObjectAnimator valueAnimator5 = ObjectAnimator.ofFloat(this.iconView, "alpha", new float[]{0.0F, 1.0F});
                valueAnimator5.setDuration(300L).setInterpolator(new LinearInterpolator());

                // The before() calls run the steps in sequence; the with() calls start the label's
                // shift and fade together with the icon's scale and fade.
                animatorSet.play(in1Animation).before(in2Animation);
                animatorSet.play(in2Animation).before(breathAnimation);
                animatorSet.play(breathAnimation).before(valueAnimator);
                animatorSet.play(valueAnimator).before(out1Animation);
                animatorSet.play(out1Animation).with(out2Animation);
                animatorSet.play(out1Animation).with(valueAnimator4);
                animatorSet.play(out2Animation).with(valueAnimator5);
                animatorSet.play(out1Animation).with(valueAnimator2);
                // When the exit ends the label leaves the layout, so only the icon remains.
                out1Animation.addListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tapDownloadView.setVisibility(View.GONE);
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Hides the whole container and clears shown so the next show() re-inflates; if views are
     * missing, shown keeps its value.
     */
    public final void hide() {
        if (!this.hasMissingViews()) {
            this.buttonContainer.setVisibility(View.GONE);
            this.shown = false;
        }
    }
}
