/*
 * Shows a view at once and hides it with a 450 ms fade of its alpha to 0, after which the end
 * listener sets it GONE. One animator and one target view are shared, so each show or hide call
 * replaces the target of the call before it.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public final class FadeViewHelper {

    FadeListener listener;

    ObjectAnimator animator;

    View view;

    /**
     * A cancelled animator still reports its end, so this also runs when a fade is cut short and
     * leaves the view GONE.
     */
    AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter(){
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            view.setVisibility(View.GONE);
            animator.removeListener(hideListener);
            listener = null;
        }
    };

    public boolean isAnimating() {
        return animator!=null? animator.isRunning(): false;
    }

    public void cancelAnimation() {
        if (animator !=null) {
            animator.cancel();
            animator = null;
        }
    }

    public void show(final View target) {
        if (animator !=null && animator.isRunning()) {//cancel animator
            animator.cancel();
            animator = null;
        }
        // This comes after the cancel above, whose end callback sets the view GONE, so the view
        // ends up visible and fully opaque.
        view = target;
        target.setVisibility(View.VISIBLE);
        target.setAlpha(1f);
    }

    public void hide(final View target) {
        this.view = target;
        this.listener = null;
        animator = ObjectAnimator.ofFloat(target, "alpha", 0f);
        animator.setDuration(450);
        animator.addListener(hideListener);
        animator.start();
    }

    public interface FadeListener {
    }

}
