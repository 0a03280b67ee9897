package com.cyvolio.vodplayer.basic.view;

import android.view.View;
import android.widget.TextView;

import com.cyvolio.vodplayer.R;

/**
 * The loading indicator of the player and its percentage text.
 */
public class LoadingView {
    public View rootView;
    public TextView loadingText;

    public LoadingView(View rootView) {
        this.rootView = rootView;
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading_text);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
