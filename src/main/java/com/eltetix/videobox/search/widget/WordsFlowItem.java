/*
 * A single word item that inflates a given layout, or a default one, and keeps its views, text and
 * an arbitrary data object in an ItemHolder. The text is mirrored into the root view's tag and the
 * TextView, and setData and getData carry a caller's payload alongside it. Click listeners are
 * attached to both the root and the TextView, and both report this item as the clicked view rather
 * than the inner view that was touched.
 */
package com.eltetix.videobox.search.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltetix.videobox.R;

public class WordsFlowItem extends FrameLayout {

    private WordsFlowItem.ItemHolder holder;

    public WordsFlowItem(@NonNull Context context, @LayoutRes int layout) {
        super(context);
        inflateLayout(layout);
    }

    public WordsFlowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordsFlowItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing 0 selects the default layout in inflateLayout.
        inflateLayout(0);
    }

    @RequiresApi
    public WordsFlowItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(0);
    }

    /**
     * A null color list is ignored, leaving the current text color.
     */
    public void setTextColor(ColorStateList textColor) {
        if (textColor == null) {
            return;
        }
        holder.textView.setTextColor(textColor);
    }

    /**
     * Returns the stored text, not the TextView's contents.
     */
    public String getText() {
        return holder.text;
    }

    public void setText(String text) {
        if (holder != null) {
            holder.text = text;
            // The text also becomes the root view's tag, so code holding only the view can read
            // the word.
            holder.root.setTag(text);
            if (holder.textView != null) {
                holder.textView.setText(text);
            }
        }
    }

    public void setData(Object data) {
        if (holder != null) {
            holder.data = data;
        }
    }

    public Object getData(){
        if(holder == null){
            return null;
        }
        return holder.data;
    }

    private void inflateLayout(@LayoutRes int layout) {
        // 0 means no layout was given; for example, the attribute-set constructors pass 0 and get
        // the default item layout.
        int resource = layout == 0 ? R.layout.layout_search_words_flow_item : layout;
        // View.inflate with this as parent attaches the layout to this FrameLayout and returns
        // this view, so root is the item itself and text_view is found among its children.
        View root = View.inflate(getContext(), resource, this);
        holder = new ItemHolder(root);
    }


    public void setMaxWidth(int width){
        holder.textView.setMaxWidth(width);
    }

    public void setMinWidth(int width){
        holder.textView.setMinWidth(width);
    }

    /**
     * Setting a listener makes the TextView clickable, so it gets its own forwarder; a null
     * listener leaves both views clickable but doing nothing.
     */
    public void setOnItemClickListener(final View.OnClickListener listener){
        this.holder.root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(WordsFlowItem.this);
                }
            }
        });
        this.holder.textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(WordsFlowItem.this);
                }
            }
        });
    }

    public void setIsHot(boolean isHot){

    }

    /**
     * Holds the views found once at inflation plus the text and data set later; text and data
     * start null.
     */
    static final class ItemHolder {
        View root;
        TextView textView;
        String text;
        Object data;

        public ItemHolder(View root) {
            this.root = root;
            this.textView = (TextView) this.root.findViewById(R.id.text_view);
        }
    }
}
