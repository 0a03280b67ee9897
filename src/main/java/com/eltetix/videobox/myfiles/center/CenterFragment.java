/*
 * Base for the pages of the my-files screen. Once attached, it wraps the host
 * MyFilesCenterActivity's presenter in a selection listener that forwards selection counts and
 * edit-mode changes. Clears, edit-mode changes, loaded data and data-changed callbacks all end in
 * notifyStateChanged, which signals the edit state listener. Subclasses override the empty hooks,
 * and Loader hides the loading view and drives edit mode through the page's tab content.
 */
package com.eltetix.videobox.myfiles.center;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.listener.SelectionListener;

/**
 * Base of the pages of the my-files screen. A page reports edit mode and selection to the host's
 * presenter; "cleared" (its contents changed) and loaded data refresh the host's title bar.
 */
public abstract class CenterFragment extends Fragment {

    public interface DataChangedListener {
        void onDataChanged();
    }

    protected EditStateListener editStateListener;
    protected SelectionListener selectionListener;
    /**
     * The default data listener only forwards to notifyStateChanged, so a page can hand it to its
     * data source without refreshing the title bar itself.
     */
    protected DataChangedListener dataChangedListener = new DataChangedListener() {
        @Override
        public void onDataChanged() {
            notifyStateChanged();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Builds the wrapper as soon as the activity is known; later calls return the cached one.
        getSelectionListener();
    }

    public final void setEditStateListener(EditStateListener listener) {
        this.editStateListener = listener;
    }

    /**
     * The host activity's presenter, wrapped so that onCleared refreshes the title bar.
     */
    protected final SelectionListener getSelectionListener() {
        // Before attach getActivity() is null and fails instanceof, so this returns null. With a
        // host of another type or no presenter yet, it also stays null, and the next call tries
        // again.
        if (selectionListener == null && getActivity() instanceof MyFilesCenterActivity) {
            final CenterPresenter presenter = ((MyFilesCenterActivity) getActivity()).getPresenter();
            if (presenter != null) {
                selectionListener = new SelectionListener() {
                    @Override
                    public void onCleared() {
                        notifyStateChanged();
                    }

                    @Override
                    public void onSelectionChanged(int count, boolean selectedAll) {
                        presenter.onSelectionChanged(count, selectedAll);
                    }

                    @Override
                    public void onEditModeChanged(boolean enabled) {
                        presenter.onEditModeChanged(enabled);
                        // The presenter learns the new edit mode first, so the refresh that
                        // follows reads the new state.
                        notifyStateChanged();
                    }
                };
            }
        }
        return selectionListener;
    }

    final void notifyStateChanged() {
        // The isAdded check stops callbacks that arrive after the fragment was detached, such as
        // late data loads, from refreshing a host it no longer belongs to.
        if (editStateListener != null && isAdded()) {
            editStateListener.onStateChanged();
        }
    }

    public void onRefreshTasks() {
    }

    public void scrollToTop() {
    }

    public void onTabShown() {
    }

    public void onCleared() {
    }

    protected void onDataLoaded() {
        notifyStateChanged();
    }

    @Nullable
    public TabContent getTabContent() {
        return null;
    }

    protected final Loader getLoader() {
        // A Loader is handed out only while the view exists, so callers must handle null before
        // the view is created or after it is destroyed.
        return getView() != null ? new Loader() : null;
    }

    /**
     * The page's loading state: hidden once items are there; edit mode goes through the tab.
     */
    public final class Loader {
        public void hide() {
            // Reads getView again, because the view may have been destroyed since getLoader
            // returned.
            View loading = getView() != null ? getView().findViewById(R.id.layout_loading) : null;
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }

        public void setEditMode(boolean editing) {
            TabContent content = getTabContent();
            // getTabContent returns null unless a page overrides it, so such pages ignore
            // edit-mode requests.
            if (content == null) {
                return;
            }
            if (editing) {
                content.sendAction("long_press");
            } else {
                content.cancelEdit();
            }
        }
    }
}
