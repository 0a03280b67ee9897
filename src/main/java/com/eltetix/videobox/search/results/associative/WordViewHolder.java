/*
 * Inflates one suggestion row and passes its word to a click listener when the row is tapped.
 */
package com.eltetix.videobox.search.results.associative;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.search.widget.SearchAssociativeWordView;

public final class WordViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    String word;

    public WordViewHolder(ViewGroup parent, final SearchAssociativeWordView.WordClickListener clickListener) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_associative_word_view,
                parent, false));
        this.textView = (TextView) itemView.findViewById(R.id.tv_associative_word);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The word field is read at click time, so this reports the word last bound to the
                // row, not a value fixed at construction.
                clickListener.onWordClick(word);
            }
        });
    }
}
