/*
 * Base page for one history tab: it sets up a RecyclerView with the adapter from createAdapter,
 * reloads the list from its DataLoader on every resume, and shows a blank view when the list is
 * empty. The host activity must implement HostListener; onAttach stores it, onCreate registers the
 * fragment with it, and adapter callbacks forward edit-mode and click events to it with this
 * page's adapter. Subclasses supply the loader, load type, layout and title resource, and handle
 * item updates.
 */
package com.eltetix.videobox.main.library.history.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.history.HistoryAdapter;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.x.commonui.widget.ErrorBlankView;

import java.util.List;

public abstract class HistoryListFragment extends LazyPageFragment {

    public HistoryAdapter adapter;
    private View rootView;
    private ViewStub errorStub;

    // 宿主回调
    private HostListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册
        listener.registerTabFragment(getTitleRes(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        rootView = view;
        RecyclerView recyclerView = view.findViewById(R.id.rv_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        // Stable ids come from HistoryItem.itemId through SelectableAdapter.getItemId, so ids must
        // be unique within one list.
        adapter.setHasStableIds(true);
        // adapterListener reads adapter and listener when each event fires, not when it is set.
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);
        errorStub = view.findViewById(R.id.history_error_view_stub);
        // Stays hidden until a load reports an empty list.
        errorStub.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the page shows current history when it returns; the callback
        // runs on the loader's thread unless the loader wraps it in MainThreadCallback.
        getLoader().loadItems(getLoadType(), new LoadCallback() {
            @Override
            public final void onLoaded(List<HistoryItem> items) {
                SelectableAdapter currentAdapter = adapter;
                // A null list keeps the old items but still hides the blank view; an empty list
                // clears the adapter and also hides it, so only onEmpty shows the blank view.
                if (items != null) {
                    currentAdapter.items.clear();
                    currentAdapter.items.addAll(items);
                    currentAdapter.notifyDataSetChanged();
                }
                showEmptyView(false);
            }

            @Override
            public final void onEmpty() {
                SelectableAdapter currentAdapter = adapter;
                currentAdapter.items.clear();
                currentAdapter.notifyDataSetChanged();
                showEmptyView(true);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HostListener) {
            listener = (HostListener) context;
        }
        else {
            // Attaching to a host that lacks HostListener fails at once with a RuntimeException.
            throw new RuntimeException(context.toString() + " must implement OnMusicFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to the activity.
        listener = null;
    }

    // 创建适配器
    public HistoryAdapter createAdapter() {
        // Default adapter; subclasses can override it to supply their own HistoryAdapter subtype.
        return new HistoryAdapter();
    }

    // 回调宿主
    private HistoryAdapter.OnItemActionListener adapterListener = new HistoryAdapter.OnItemActionListener() {

        @Override
        public final void onEditModeEntered() {
            listener.onAdapterUpdated(adapter);
        }

        @Override
        public final void onItemClicked(HistoryItem item) {
            listener.onItemAction(item, adapter);
        }
    };

    /**
     * 显示空视图
     * @param show 显示
     */
    public final void showEmptyView(boolean show) {
        // Making the stub VISIBLE inflates it on first use, after which error_blank_layout can be
        // found under rootView; each call sets the blank view's type and content again.
        if (show) {
            errorStub.setVisibility(View.VISIBLE);
            ErrorBlankView errorBlankView = rootView.findViewById(R.id.error_blank_layout);
            errorBlankView.setBlankViewType(0);
            errorBlankView.setBlankContent(R.drawable.commonui_blank_ic_video, R.string.history_no_history, 0);
            return;
        }
        errorStub.setVisibility(View.GONE);
    }

    /**
     * 回调宿主
     */
    public interface HostListener {
        void registerTabFragment(int titleRes, LazyPageFragment fragment);
        void onItemAction(HistoryItem item, HistoryAdapter adapter);
        void onAdapterUpdated(HistoryAdapter adapter);
    }

    /**
     * The presenter also uses this loader to delete items from the current tab.
     */
    public abstract DataLoader getLoader();

    /**
     * Passed as the type argument to loadItems on each resume.
     */
    public abstract int getLoadType();

    public abstract int getLayoutRes();

    public abstract int getTitleRes();

    public abstract void onItemUpdated(HistoryItem item);
}
