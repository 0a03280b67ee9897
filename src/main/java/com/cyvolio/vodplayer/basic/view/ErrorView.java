/*
 * Wraps a ViewStub so the error layout is not built until the first call that shows it or sets a
 * message. inflate does the work once and caches the root, the text view and the button. Hiding
 * the panel before that first show does nothing.
 */
package com.cyvolio.vodplayer.basic.view;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.cyvolio.vodplayer.R;

/**
 * The error panel of a player: a message and a retry button. It is inflated from its stub the first
 * time it is shown; the retry button calls retryClickListener.
 */
public class ErrorView {
    public View.OnClickListener retryClickListener;
    private ViewStub stub;
    private View rootView;
    private TextView messageText;
    private View retryButton;

    public ErrorView(ViewStub stub) {
        this.stub = stub;
    }

    private boolean inflate() {
        if (rootView == null && stub != null) {
            // A stub declared without a layout gets the default error layout, so callers can pass
            // a bare stub.
            if (stub.getLayoutResource() == 0) {
                stub.setLayoutResource(R.layout.vod_player_error_view);
            }
            rootView = stub.inflate();
            messageText = (TextView) rootView.findViewById(R.id.tv_error_message);
            retryButton = rootView.findViewById(R.id.btn_retry);
            // The click handler reads retryClickListener at click time, so the field can be set or
            // replaced after inflation.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryClickListener != null) {
                        retryClickListener.onClick(v);
                    }
                }
            });
        }
        // Returns false only when there is no stub and nothing has been inflated. Callers then
        // skip their update.
        return rootView != null;
    }

    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (inflate()) {
                rootView.setVisibility(visibility);
            }
        } else if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public void showMessage(String message, boolean retry) {
        if (inflate()) {
            messageText.setText(message);
            retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
        }
    }
}
