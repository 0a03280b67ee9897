/*
 * Turns a range of a Spannable into an underlined, accent-colored clickable link that forwards
 * clicks to a View.OnClickListener.
 */
package com.eltetix.videobox.settings;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.eltetix.videobox.R;

public final class TextLinks {

  /**
   * start and end go straight to setSpan, so they must be a valid range of the spannable; all
   * three spans cover that same range.
   */
  public static void linkify(Context context, Spannable spannable, int start, int end,
                             View.OnClickListener onClickListener) {

    // 多个子链接，需要有下划线的，用 UnderlineSpan
    UnderlineSpan underlineSpan = new UnderlineSpan();
    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
    spannable.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // 需要字体颜色的，用 ForegroundColorSpan
    int color = context.getResources().getColor(R.color.colorAccent);
    spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // LinkSpan gets the same color, so the clickable span also draws in the accent color.
    LinkSpan linkSpan = new LinkSpan(onClickListener, color);
    spannable.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }


  /**
   * 内联链接的处理
   */
  private static final class LinkSpan extends ClickableSpan {
    View.OnClickListener listener;
    @ColorInt int color;

    public LinkSpan(View.OnClickListener listener, @ColorInt int color) {
      this.listener = listener;
      this.color = color;
    }

    @Override public final void onClick(View v) {
      // A null listener makes clicks do nothing.
      if (this.listener != null) {
        this.listener.onClick(v);
      }
    }

    @Override public final void updateDrawState(TextPaint ds) {
      // Paints the link text in the stored color and forces an underline.
      ds.setColor(this.color);
      ds.setUnderlineText(true);
    }
  }
}
