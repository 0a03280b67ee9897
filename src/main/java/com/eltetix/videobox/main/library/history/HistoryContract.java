/*
 * Pairs the presenter and view interfaces of the history screen. HistoryActivity implements
 * HistoryView and forwards its UI and fragment events to a HistoryPresenter, which calls back
 * through setPagerAdapter and updateEditMode.
 */
package com.eltetix.videobox.main.library.history;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.SelectableAdapter;
import com.eltetix.videobox.main.page.LazyPageFragment;

final class HistoryContract {

    interface HistoryPresenter {
        void attachFragmentManager(FragmentManager fragmentManager);

        void setAdapter(HistoryAdapter adapter);

        void bindItem(HistoryItem item, HistoryAdapter adapter);

        void setPagerDragging(boolean b);

        void onPageSelected(int position);

        void enterEditMode();

        void selectAll();

        void deleteSelected();

        void onItemMenuClicked(int position, LazyPageFragment fragment);

        void exitEditMode();
    }

    interface HistoryView {
        void setPagerAdapter(PagerAdapter adapter);
        /**
         * Carries the target edit mode and the adapter whose selection state the bars reflect.
         */
        void updateEditMode(boolean b, SelectableAdapter adapter);
    }
}
