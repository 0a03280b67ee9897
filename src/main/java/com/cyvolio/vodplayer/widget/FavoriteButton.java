/*
 * Image button that keeps its favorite flag as the view's selected state, so a state_selected
 * drawable selector can switch its look.
 */
package com.cyvolio.vodplayer.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FavoriteButton extends AppCompatImageView{

    public FavoriteButton(Context context) {
        super(context);
    }

    public FavoriteButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFavoriteState(boolean isFavorite) {
        this.setSelected(isFavorite);
    }
}
