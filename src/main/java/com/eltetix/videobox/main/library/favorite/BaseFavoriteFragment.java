/*
 * Base class for the favorite tab fragments. It supplies a divider decoration and a default item
 * count of zero, which MyFavoriteActivity puts in its page-show event. On resume it reloads by
 * calling setupExtra when the adapter holds no items and no error view is shown.
 */
package com.eltetix.videobox.main.library.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.videobox.main.library.favorite.items.SimpleDividerDecoration;
import com.eltetix.videobox.xlresource.adapter.BaseListFragment;

public abstract class BaseFavoriteFragment extends BaseListFragment {
    /**
     * Default item count. Subclasses override it with the number of entries they hold.
     */
    public int dispatchInvisible() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public RecyclerView.ItemDecoration dispatchVisible() {
        return new SimpleDividerDecoration(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null errorView counts as not visible. A null adapter counts as not empty, so without
        // an adapter no reload happens.
        boolean errorVisible = (errorView != null && errorView.getVisibility() == View.VISIBLE);
        boolean dataEmpty = (adapter != null && adapter.getItemCount() == 0);

        // Reload when the list is empty and no error view is shown
        if (!errorVisible && dataEmpty) {
            setupExtra();
        }
    }
}
