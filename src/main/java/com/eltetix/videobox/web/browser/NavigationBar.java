/*
 * Binds the browser's navigation bar views found under a root view and routes their clicks to one
 * NavigationListener. The constructor looks up each view and installs its click handler, and taps
 * are dropped while the listener is null. The favorite button is only looked up here;
 * FavoriteController attaches its own click handler to it.
 */
package com.eltetix.videobox.web.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.view.DownloadEntranceView;

public final class NavigationBar {

    public android.widget.ImageView favoriteButton;

    public interface NavigationListener {

        /**
         * Receives a numeric code per button: refresh sends 0 and download sends 2.
         */
        void onNavigationClicked(int navigation);

        void onSearchClicked();
    }

    View root;

    TextView searchEdit;

    private View refreshButton;

    DownloadEntranceView downloadButton;

    View cancelButton;

    NavigationListener listener;

    PageInfo pageInfo;

    public NavigationBar(View root) {
        this.root = root;

        // search or url
        searchEdit = root.findViewById(R.id.search_edit_text);
        cancelButton = root.findViewById(R.id.search_edit_cancel);
        // Clearing the text also hides this button, which is the same state it is given right
        // after construction.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (searchEdit != null) {
                    searchEdit.setText("");
                }
                cancelButton.setVisibility(View.GONE);
            }

        });
        cancelButton.setVisibility(View.GONE);
        // A tap on the search field is forwarded as onSearchClicked; no text change is observed
        // here.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClicked();
                }
            }
        });

        refreshButton = root.findViewById(R.id.nav_browser_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNavigationClicked(0);
                }
            }
        });

        downloadButton = root.findViewById(R.id.nav_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNavigationClicked(2);
                }
            }
        });

        favoriteButton = root.findViewById(R.id.nav_favorite);

    }

}
