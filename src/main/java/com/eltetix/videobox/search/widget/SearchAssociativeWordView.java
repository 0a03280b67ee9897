/*
 * A dimmed overlay that lists search suggestions for the current key and hides itself when the
 * backdrop or a word is tapped. setSearchKey cancels pending requests, then either clears and
 * hides the list or fetches suggestions, applying a response only if the key has not changed
 * since. setOnSearchAssociativeWordClickedListener must be called before setSearchKey, because it
 * creates the adapter that setSearchKey writes to.
 */
package com.eltetix.videobox.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.eltetix.videobox.R;
import com.eltetix.videobox.search.results.associative.AssociativeWordAdapter;
import com.eltetix.videobox.search.results.protocol.SearchNetworkHelper;

import java.util.List;

public class SearchAssociativeWordView extends FrameLayout {
    private String searchKey;
    private AssociativeWordAdapter adapter;
    private SearchNetworkHelper networkHelper;
    private RecyclerView recyclerView;
    private WordClickListener clickListener;

    public interface WordClickListener {
        void onWordClick(String word);
    }

    public SearchAssociativeWordView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SearchAssociativeWordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchAssociativeWordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_associative_word_view, this);
        setBackgroundColor(Color.parseColor("#80000000"));
        recyclerView = (RecyclerView) findViewById(R.id.rv_associative_word);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls setVisibility directly rather than hide, so a pending request is not
                // cancelled by a backdrop tap.
                setVisibility(View.GONE);
            }
        });

        networkHelper = new SearchNetworkHelper();
    }

    public void setSearchKey(final String key) {
        this.searchKey = key;
        // Pending requests are cancelled before each new key, and the key check in the callback
        // drops any response that still arrives for an older key.
        networkHelper.cancelRequests();

        if (TextUtils.isEmpty(key)) {
            adapter.words.clear();
            adapter.notifyDataSetChanged();
            hide();
        } else {
            networkHelper.fetchSuggestions(key, new SearchNetworkHelper.ResultCallback() {
                @Override
                public void onResult(Object o) {
                    List<String> list = (List<String>) o;
                    // Compares the latest key with the one this request was made for; for example,
                    // after typing "ab" following "a", a late response for "a" skips the update.
                    if (searchKey.equals(key)) {
                        // An empty list hides the overlay, but the adapter is still refilled
                        // below, so stale words are cleared too.
                        if (list.size() > 0) {
                            setVisibility(View.VISIBLE);
                        } else {
                            hide();
                        }
                        adapter.words.clear();
                        adapter.words.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    public final void hide() {
        networkHelper.cancelRequests();
        setVisibility(View.GONE);
    }

    public void setOnSearchAssociativeWordClickedListener(final WordClickListener listener) {
        // Wraps the caller's listener so the overlay hides after the caller has handled each word
        // tap.
        this.clickListener = new WordClickListener() {
            @Override
            public void onWordClick(String word) {
                listener.onWordClick(word);
                hide();
            }
        };
        // A new adapter replaces any previous one, dropping its words.
        adapter = new AssociativeWordAdapter(clickListener);
        recyclerView.setAdapter(adapter);
    }

}
