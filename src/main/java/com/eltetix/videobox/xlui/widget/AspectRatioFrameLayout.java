/*
 * Frame layout that derives one measured side from the other through a width-to-height ratio, read
 * from styled attributes when constructed and changeable with setAspectRatio. resizeMode 0 sets
 * the height from the measured width and 1 sets the width from the measured height; a ratio of
 * zero or less keeps plain FrameLayout measuring. Both values survive instance-state saving
 * through SavedState, which writes them after the superclass state.
 */
package com.eltetix.videobox.xlui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build.VERSION_CODES;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.eltetix.videobox.ResourceIds;

public class AspectRatioFrameLayout extends FrameLayout {
    /**
     * Every constructor calls readAttributes, which replaces this value with the attribute or 0,
     * so a layout without the attribute does no ratio sizing until setAspectRatio is called.
     */
    private float aspectRatio = 1.0f;
    // 0: height follows width, 1: width follows height
    private int resizeMode = 0;

    public AspectRatioFrameLayout(@NonNull Context context) {
        super(context);
        readAttributes(null, 0, 0);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(attributeSet, 0, 0);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        readAttributes(attributeSet, style, 0);
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int style, int style2) {
        super(context, attributeSet, style, style2);
        readAttributes(attributeSet, style, style2);
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // No layout is requested while one is in progress; the new ratio then takes effect on the
        // next measure.
        if (!isInLayout()) {
            requestLayout();
        }
    }

    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.aspectRatio = this.aspectRatio;
        savedState.resizeMode = this.resizeMode;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        super.onRestoreInstanceState(parcelable);
        // The fields are restored only when the state is this class's SavedState.
        if (parcelable instanceof SavedState) {
            SavedState savedState = (SavedState) parcelable;
            this.aspectRatio = savedState.aspectRatio;
            this.resizeMode = savedState.resizeMode;
        }
    }

    private void readAttributes(AttributeSet attributeSet, int style, int style2) {
        // Styleable index 0 is read as the ratio and index 1 as the mode, so their order has to
        // match ResourceIds.SettingsStyleables.AspectRatioFrameLayout.
        TypedArray typedArrayObtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, ResourceIds.SettingsStyleables.AspectRatioFrameLayout, style, style2);
        this.aspectRatio = typedArrayObtainStyledAttributes.getFloat(0, 0.0f);
        this.resizeMode = typedArrayObtainStyledAttributes.getInt(1, this.resizeMode);
        // Returns the typed array to its pool; it must not be read afterwards.
        typedArrayObtainStyledAttributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the base size that the ratio is applied to.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.aspectRatio <= 0.0f) {
            return;
        }
        if (this.resizeMode == 0) {
            // The width spec stays as given and the height is derived: a measured width of 1080
            // with ratio 1.7777778 gives round(607.5) = 608, and the second pass re-measures the
            // children at that height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.round(((float) getMeasuredWidth()) / this.aspectRatio), 1073741824));
        } else if (this.resizeMode == 1) {
            // The height spec stays as given and the width is derived: height 600 with ratio 1.5
            // gives 900. Modes other than 0 and 1 keep the first pass.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(((float) getMeasuredHeight()) * this.aspectRatio), 1073741824), heightMeasureSpec);
        }
    }

    /**
     * Fields are written as float then int and read back in that same order; changing one side
     * without the other corrupts restored state.
     */
    protected static final class SavedState extends BaseSavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public final SavedState[] newArray(int i) {
                return new SavedState[i];
            }
        };
        float aspectRatio;
        int resizeMode;

        public SavedState(Parcel parcel) {
            super(parcel);
            this.aspectRatio = parcel.readFloat();
            this.resizeMode = parcel.readInt();
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeFloat(this.aspectRatio);
            parcel.writeInt(this.resizeMode);
        }
    }
}
