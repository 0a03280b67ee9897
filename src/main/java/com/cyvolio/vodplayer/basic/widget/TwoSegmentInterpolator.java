/*
 * A piecewise linear curve that covers 90% of the output in the first 20% of the input and the
 * last 10% over the remaining 80%.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.view.animation.Interpolator;

public final class TwoSegmentInterpolator implements Interpolator {

    private float splitPoint;
    private float slope;

    public TwoSegmentInterpolator() {
        float initialRatio = 0.05f;
        float maxInitialRatio = 0.95f;
        float finalRatio = 0.2f;
        // This evaluates to 0.2, so the slope is 0.1 / 0.8 = 0.125; input 0.1 gives 0.45 and input
        // 1 gives 1.0.
        initialRatio = Math.max(initialRatio, Math.min(finalRatio, maxInitialRatio));
        splitPoint = initialRatio;
        // the remaining 10% of the output is spread over the rest of the input
        final float finalSlope = 0.1f / (1f - splitPoint);
        slope = finalSlope;
    }

    @Override
    public float getInterpolation(final float input) {
        if (input <= splitPoint) {
            return input * 0.9f / splitPoint;
        } else {
            return (input - splitPoint) * slope + 0.9f;
        }
    }

}
