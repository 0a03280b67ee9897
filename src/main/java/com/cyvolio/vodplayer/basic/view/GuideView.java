package com.cyvolio.vodplayer.basic.view;

import android.view.View;
import android.view.ViewStub;

/**
 * The one-time usage guide over the player. It is inflated the first time it is shown and a tap
 * hides it.
 */
public class GuideView {
    private ViewStub stub;
    private View guide;

    public GuideView(ViewStub stub) {
        this.stub = stub;
    }

    public void setVisibility(int visibility) {
        if (guide == null) {
            if (visibility != View.VISIBLE || stub == null) {
                return;
            }
            guide = stub.inflate();
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(View.GONE);
                }
            });
        }
        guide.setVisibility(visibility);
    }
}
