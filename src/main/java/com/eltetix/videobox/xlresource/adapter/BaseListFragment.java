/*
 * Base lazy page fragment showing a RecyclerView list with a load-more listener and an error view
 * inflated on demand. onViewCreated sets the layout manager, adds the decoration from
 * dispatchVisible and installs the adapter from createAdapter. It then calls setupExtra for
 * additions made by subclasses. showErrorView inflates the stub the first time and reuses that
 * view afterwards, while hideErrorView only hides it.
 */
package com.eltetix.videobox.xlresource.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.xlui.recyclerview.RefreshExRecyclerView;
import com.eltetix.x.commonui.widget.ErrorBlankView;

/**
 * The Base List Fragment
 */
abstract public class BaseListFragment extends LazyPageFragment {
    protected RefreshExRecyclerView recyclerView;
    protected BaseResourceAdapter adapter;
    protected ErrorBlankView errorView;
    /**
     * Must be true before showErrorView runs for the retry click listener to be attached; a later
     * change has no effect on an error view already shown.
     */
    protected boolean retryEnabled = false;

    public BaseListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment_base_list layout must contain recycler_view and view_stub_error, or the
        // casts and the stub inflation fail.
        recyclerView = (RefreshExRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dispatchVisible();
        RecyclerView.ItemDecoration itemDecoration = dispatchVisible();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreRefreshEnabled(true);
        recyclerView.setOnRefreshListener(new RefreshExRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                onRefresh();
            }
        });
        // Runs last, so subclasses already find recyclerView and adapter set.
        setupExtra();
    }

    abstract public RecyclerView.ItemDecoration dispatchVisible();

    protected static void onRefresh() {

    }

    abstract public BaseResourceAdapter createAdapter();

    public void setupExtra() {

    }

    protected final void showErrorView() {
        // A ViewStub can be inflated only once, so the null check reuses the first inflated view;
        // when getView is null and nothing was inflated before, nothing is shown.
        if (errorView == null && getView() != null) {
            ViewStub viewStubError = (ViewStub) getView().findViewById(R.id.view_stub_error);
            errorView = (ErrorBlankView) viewStubError.inflate();
        }
        if (errorView != null) {
            errorView.setBlankViewType(0);
            errorView.setBlankContent(R.drawable.commonui_blank_ic_video,
                    R.string.my_favorite_website_empty,
                    0);
            errorView.setVisibility(View.VISIBLE);
            if (retryEnabled) {
                errorView.setEmptyGuideListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        }
    }

    public void onRetry() {

    }

    protected final void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

    }
}
