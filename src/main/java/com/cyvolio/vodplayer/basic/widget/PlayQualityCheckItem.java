/*
 * A checkable row inflated from a layout with a label and a check icon; the icon's visibility and
 * the view's selected state follow the checked flag. Changes go through setChecked, which notifies
 * one listener, or through setCheckedInner, which changes state silently; clicks and toggle both
 * route into setChecked.
 */
package com.cyvolio.vodplayer.basic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.vodplayer.R;

@SuppressLint("AppCompatCustomView")
public class PlayQualityCheckItem extends FrameLayout implements Checkable {

    private ImageView checkIcon;
    private TextView textView;
    private boolean checked = false;
    private CheckedChangeListener checkedListener;
    /**
     * True while the listener runs; a setChecked call made from inside the listener still updates
     * the state but skips a nested notification.
     */
    private boolean notifying;

    /**
     * The click sound is played here only when super.performClick reports the click as unhandled.
     */
    @Override
    public boolean performClick() {
        toggle();
        final boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    public PlayQualityCheckItem(Context context) {
        super(context);
        initView();
    }

    public PlayQualityCheckItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayQualityCheckItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi
    public PlayQualityCheckItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor runs this before setText or getText can work, because it inflates the
     * layout into this FrameLayout and finds the label and icon; the icon starts hidden since
     * checked starts false.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.vod_player_play_quality_check_item, this);
        textView = (TextView) findViewById(R.id.text_view);
        checkIcon = (ImageView) findViewById(R.id.iv_check);
        checkIcon.setVisibility(isChecked()? VISIBLE : GONE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // An equal value returns at once, so setting the current state neither redraws nor
        // notifies.
        if (this.checked != checked) {
            setCheckedInner(checked);
            if (notifying) {
                return;
            }
            notifying = true;
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this);
            }
            notifying = false;
        }
    }

    /**
     * Updates the flag, the selected state and the icon without calling the listener, so callers
     * can set the state from code without triggering selection handling.
     */
    public void setCheckedInner(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            setSelected(this.checked);
            checkIcon.setVisibility(checked? VISIBLE : GONE);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public static interface CheckedChangeListener {
        void onCheckedChanged(PlayQualityCheckItem button);
    }

}
