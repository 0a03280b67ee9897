/*
 * Shows a site's icon, falling back to a colored tile with a single initial when no image is
 * available. After inflation the view finds its tile text, image and optional border children by
 * id. It then sets the tile background's level from a color index drawn from a shared counter, so
 * views built in sequence cycle through eight colors. setLetter picks the initial from a name, and
 * loadIcon fetches the image with Glide, switching visibility between tile and image as the load
 * succeeds or fails. onMeasure derives the height from the width.
 */
package com.eltetix.videobox.main.home.sites.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.eltetix.videobox.R;
import com.eltetix.x.common.transform.ResizeTransformation;

public class SiteIconView extends FrameLayout {
    /**
     * Shared by all instances. Each new view takes the current value modulo 8 in its field
     * initializer and then increments it, so views built in sequence get indexes 0 to 7 and then
     * start again at 0.
     */
    static int colorCounter = 0;
    ImageView iconView;
    protected int colorIndex = colorCounter++ % 8;
    @Nullable
    private ImageView iconBorder;
    private TextView defaultText;
    private String letter;
    private int iconSize;

    public SiteIconView(Context context) {
        super(context);
    }

    public SiteIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiteIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public SiteIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Depends on onFinishInflate having run, because both child views are looked up there. It
     * hides the letter tile but leaves the image's visibility as it is.
     */
    public void setImageResource(@DrawableRes int resId) {
        iconView.setImageResource(resId);
        defaultText.setVisibility(View.GONE);
    }

    /**
     * The view must be inflated from a layout that contains these ids, or later calls on the
     * children fail. The border is optional and stays null if it is absent. iconSize is set from
     * the dimension resource here, which replaces any value given earlier through setIconSize.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defaultText = findViewById(R.id.site_icon_default);
        iconView = findViewById(R.id.site_icon);
        iconBorder = findViewById(R.id.site_icon_border);
        applyColorLevel();

        iconSize = getResources().getDimensionPixelSize(R.dimen.home_sites_icon_size);
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    /**
     * Only a LevelListDrawable background reacts: its level picks one of its items by colorIndex.
     * Any other background is left unchanged.
     */
    private void applyColorLevel() {
        Drawable drawable = defaultText.getBackground();
        if (drawable instanceof LevelListDrawable) {
            drawable.setLevel(colorIndex);
        }
    }

    public void setLetter(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            String lowerCaseName = s.toString().toLowerCase();
            String[] prefixArray = {"m.", "www."};
            for (String prefix : prefixArray) {
                if (lowerCaseName.startsWith(prefix) && lowerCaseName.length() > prefix.length()) {
                    lowerCaseName = lowerCaseName.substring(prefix.length());
                    break;
                }
            }

            letter = extractInitial(lowerCaseName).toUpperCase();
            if (TextUtils.isEmpty(letter) && lowerCaseName.length() != s.length()) {
                letter = extractInitial(s).toUpperCase();
            }
        } else {
            letter = "";
        }

        defaultText.setText(letter);
    }

    /**
     * Only the width spec's size is used. The height keeps its spec's mode, but its size becomes
     * the width divided by the ratio, plus 0.5, then truncated. For example, a width of 110 px
     * gives about 130.5, which truncates to 130 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // the height follows the width at a fixed ratio
        final int iconWidth = widthSize;
        final float zoomRatio = 0.84615386F;

        final int iconHeight = (int) ((iconWidth / zoomRatio) + 0.5f);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(iconHeight, modeHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the first ASCII letter or digit, or the first character at or above U+0080 that lies
     * outside U+00A0–U+00BF and U+02B0–U+02FF and is not in the listed punctuation. Spaces and
     * other ASCII symbols are passed over. If no character qualifies, the first character is
     * returned unchanged; for example, "#!" gives "#".
     */
    @NonNull
    private static String extractInitial(CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if ((c >= '0' && c <= '9')
                    || (c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z')) {
                sb.append(c);
                break;
            } else if (c >= '\u0080') {
                if (c >= 0x00a0 && c <= 0x00bf) {
                    continue;
                }
                if (c >= 0x02b0 && c <= 0x02ff) {
                    continue;
                }
                String unprintable = "‘“；："
                        + "、？。》"
                        + "，《！"
                        + "·（）"
                        + "【】—";
                if (unprintable.indexOf(c) != -1) {
                    continue;
                }
                sb.append(c);
                break;
            }
        }
        if (sb.length() == 0) {
            sb.append(name.subSequence(0, 1));
        }
        return sb.toString();
    }

    /**
     * Math.abs maps negative inputs into range, so -13 gives 5. The new color is applied to the
     * tile background immediately.
     */
    public void setIconColorRand(int random) {
        colorIndex = Math.abs(random) % 8;
        applyColorLevel();
    }

    /**
     * A null or empty url shows the letter tile and hides the image and border without starting a
     * load. Otherwise Glide loads the url as a bitmap with no animation, resizes it with
     * ResizeTransformation and delivers it to a custom target that toggles the same views.
     */
    public final void loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            defaultText.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.INVISIBLE);
            if (iconBorder != null) {
                iconBorder.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // The image view's tag holds the last url that either loaded or failed. onLoadStarted uses
        // it to skip the placeholder when the same url is requested again, so the current picture
        // stays on screen during the reload.
        BitmapImageViewTarget target = new BitmapImageViewTarget(iconView) {

            @Override
            protected final void setResource(Bitmap result) {
                view.setTag(R.id.tag_image_load, url);
                view.setImageBitmap(result);
            }

            @Override
            public final void onResourceReady(Bitmap result, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(result, glideAnimation);

                defaultText.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                if (iconBorder != null) {
                    iconBorder.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public final void onLoadStarted(Drawable placeholder) {
                Object tag = view.getTag(R.id.tag_image_load);
                if (tag != null && tag.equals(url)) {
                    return;
                }
                super.onLoadStarted(placeholder);
            }

            @Override
            public final void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Setting the tag on failure as well means a retry of the same url does not blank
                // the view with the placeholder while it loads.
                view.setTag(R.id.tag_image_load, url);
                defaultText.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.INVISIBLE);
                if (iconBorder != null) {
                    iconBorder.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public final void onLoadCleared(Drawable cleared) {
                super.onLoadCleared(cleared);
            }

        };

        BitmapRequestBuilder<String, Bitmap> asBitmap = Glide.with(getContext())
                .load(url)
                .asBitmap()
                .dontAnimate();
        asBitmap.transform(new BitmapTransformation[]{new ResizeTransformation(getContext())});
        asBitmap.into(target);
    }

}
