/*
 * Settings row that inflates a fixed layout of icon, title, two descriptions, red dot, arrow and
 * switch. Every constructor goes through init, which fills the row from styled XML attributes and
 * then applies the row type. The type chooses between arrow and switch. Setters change text, icon
 * and visibilities after inflation.
 */
package com.eltetix.videobox.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.ResourceIds;

public class SettingsItemView extends ConstraintLayout {

    /**
     * Starts as TYPE_DEFAULT and is overwritten in init by the attribute at index 5, with the
     * current value as fallback.
     */
    private int type = TYPE_DEFAULT;

    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SWITCH_BTN = 1;

    private ImageView icon;
    private TextView title;
    private TextView desc;
    private TextView desc2;
    private View redDot;
    private View arrow;
    private CheckBox switchBtn;

    /**
     * Read once in init: 1 makes the arrow visible on default rows, and any other value leaves it
     * INVISIBLE, so it still takes up space.
     */
    private int arrowMode;

    public SettingsItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated children to this view, so the findViewById calls below find them.
        inflater.inflate(R.layout.layout_settings_item_normal, this);

        setBackgroundResource(R.drawable.base_card_bkg_selector);

        icon = (ImageView) findViewById(R.id.iv_icon);
        title = (TextView) findViewById(R.id.tv_title);
        desc = (TextView) findViewById(R.id.tv_desc);
        desc2 = (TextView) findViewById(R.id.tv_desc2);
        redDot = findViewById(R.id.iv_red_dot);
        arrow = findViewById(R.id.iv_arrow);
        switchBtn = (CheckBox) findViewById(R.id.switch_btn);

        // Attribute indices map as: 0 arrow mode, 1 desc, 2 desc2, 3 icon, 4 title, 5 type.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, ResourceIds.SettingsStyleables.SettingsItemView, defStyleAttr, 0);
        int iconRes = arr.getResourceId(3, 0);
        // An icon id of 0 means none was given, so setImageResource is skipped.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        String titleStr = arr.getString(4);
        title.setText (titleStr);
        String descStr = arr.getString(1);
        desc.setText(descStr);
        String desc2Str = arr.getString(2);
        desc2.setText(desc2Str);

        // Defaults to 1, so rows without the attribute show the arrow; arrowMode 2, for example,
        // gives INVISIBLE.
        arrowMode = arr.getInt(0, 1);
        arrow.setVisibility(arrowMode == 1? View.VISIBLE : View.INVISIBLE);

        this.type = arr.getInt(5, this.type);

        // Recycled after the last read; the array must not be used afterwards.
        arr.recycle();

        // Safe after recycle because setType only uses fields already read.
        setType(this.type);
    }

    public int getType() {
        return type;
    }

    /**
     * Any value other than TYPE_SWITCH_BTN counts as a default row: setType(1) hides the arrow and
     * shows the switch, while setType(0) restores the arrow by arrowMode and makes the switch
     * GONE.
     */
    public void setType(int type) {
        this.type = type;
        if (this.type == TYPE_SWITCH_BTN){
            arrow.setVisibility(View.INVISIBLE);
            switchBtn.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(arrowMode == 1? View.VISIBLE : View.INVISIBLE);
            switchBtn.setVisibility(View.GONE);
        }
    }

    public void setIcon(@DrawableRes int res) {
        icon.setImageResource(res);
    }

    public void setTitle(@StringRes int title) {
        this.title.setText(title);
    }

    public void setDesc(String desc) {
        this.desc.setText(desc);
    }

    public void setDesc2(@StringRes int desc2Res) {
        this.desc2.setText(desc2Res);
    }

    public void setDesc2(String desc2) {
        this.desc2.setText(desc2);
    }

    public void setTvDesc2Visibility(int visibility) {
        desc2.setVisibility(visibility);
    }

    public void setDescTextVisibility(int visible) {
        desc.setVisibility(visible);
    }

    public void setSwitchBtnChecked(boolean checked) {
        switchBtn.setChecked(checked);
    }

    public void setRedDotVisible(boolean visible) {
        redDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSwitchBtnVisibility(int visibility) {
        switchBtn.setVisibility(visibility);
    }

    public void setSwitchBtnClickable(boolean clickable) {
        switchBtn.setClickable(clickable);
    }

}
