/*
 * Shows a download entry button with a numeric badge that counts download tasks whose state is 1
 * or 2. Each constructor inflates the layout and caches its views through initViews before
 * anything else uses them. refresh rereads the download manager's task list on every call and
 * either shows the count or calls hideBadge, so callers must invoke it whenever downloads change.
 */
package com.eltetix.videobox.myfiles.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;

public class DownloadEntranceView extends RelativeLayout {

    private TextView countText;

    private View redPoint;

    private ImageView countImage;

    public DownloadEntranceView(Context context) {
        super(context);
        initViews(context);
    }

    public DownloadEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DownloadEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated without a parent and then added as the only child. The badge is
        // hidden before it is attached.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_download_entrance_view, null);
        countText = (TextView) rootView.findViewById(R.id.download_entrance_count_text);
        redPoint = rootView.findViewById(R.id.download_entrance_red_point);
        countImage = (ImageView) rootView.findViewById(R.id.download_entrance_count_image);
        hideBadge();
        addView(rootView);
    }

    @SuppressLint("SetTextI18n")
    public final void hideBadge() {
        countText.setVisibility(View.GONE);
        redPoint.setVisibility(View.GONE);
        redPoint.setVisibility(View.GONE);
    }

    /**
     * Shows how many downloads are waiting or running; none hides the badge.
     */
    public final void refresh() {
        int active = 0;
        for (DownloadItem download : DownloadManager.DownloadManagerHolder.instance.getTasks()) {
            // Only states 1 and 2 are counted. For example, three tasks in states 1, 2 and 4 show
            // a badge of 2.
            if (download.getState() == 1 || download.getState() == 2) {
                active++;
            }
        }
        if (active > 0) {
            countText.setText(String.valueOf(active));
            countText.setVisibility(View.VISIBLE);
        } else {
            hideBadge();
        }
    }

    /**
     * Changes only the button icon; the badge is left as it is.
     */
    public void setDownloadImageResource(int resId) {
        countImage.setImageResource(resId);
    }
}
