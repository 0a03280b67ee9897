/*
 * Shows a list of suggestion strings in a RecyclerView, giving every row a WordViewHolder that
 * shares one click listener. Callers fill the public words list and then call
 * notifyDataSetChanged.
 */
package com.eltetix.videobox.search.results.associative;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetix.videobox.search.widget.SearchAssociativeWordView;

import java.util.ArrayList;
import java.util.List;

public final class AssociativeWordAdapter extends RecyclerView.Adapter {

    private SearchAssociativeWordView.WordClickListener clickListener;
    public List<String> words = new ArrayList<>();

    public AssociativeWordAdapter(SearchAssociativeWordView.WordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordViewHolder(parent, clickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WordViewHolder viewHolder = (WordViewHolder) holder;
        // The word is stored on the holder as well as shown, because the row's click handler reads
        // this field; a recycled holder gets its new word on each bind.
        String word = viewHolder.word = words.get(position);
        viewHolder.textView.setText(word);
    }

    @Override
    public final int getItemCount() {
        return words.size();
    }
}
