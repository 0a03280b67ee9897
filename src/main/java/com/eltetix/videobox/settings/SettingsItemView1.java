/*
 * Simpler settings row with only an icon and a title. Any constructor fills both from styled XML
 * attributes, and the two setters can change them later.
 */
package com.eltetix.videobox.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.ResourceIds;

/**
 * 只有icon + titile
 */
public class SettingsItemView1 extends ConstraintLayout {

    private ImageView icon;
    private TextView title;

    public SettingsItemView1(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SettingsItemView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SettingsItemView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the icon-and-title layout into this view, which makes iv_icon and tv_title
        // findable below.
        inflater.inflate(R.layout.layout_settings_item_normal_1, this);

        icon = (ImageView) findViewById(R.id.iv_icon);
        title = (TextView) findViewById(R.id.tv_title);

        // Index 0 holds the icon resource and index 1 the title string.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, ResourceIds.SettingsStyleables.SettingsItemView1, defStyleAttr, 0);
        int iconRes = arr.getResourceId(0, 0);
        String titleStr = arr.getString(1);
        // Unlike SettingsItemView, there is no zero check here, so iconRes is passed to
        // setImageResource even when no icon attribute was given and it is 0.
        icon.setImageResource(iconRes);
        title.setText (titleStr);
        // Recycled only after both values are read.
        arr.recycle();
    }

    public void setIcon(@DrawableRes int iconRes) {
        icon.setImageResource(iconRes);
    }

    public void setTitle(@StringRes int title) {
        this.title.setText(title);
    }
}
