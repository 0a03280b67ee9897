/*
 * Renders one media item as a row with poster, title and a formatted duration, the duration shown
 * only for videos. A click on the row first opens the detail page for the holder's current item,
 * tagged with the source given at construction. It then tells the optional click listener, which
 * the topic list uses for click reporting. The item used on click is the one held from the latest
 * bind through the parent class.
 */
package com.eltetix.videobox.xlresource.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.xlresource.ResourceNavigator;
import com.eltetix.videobox.xlresource.ResourceViewHolder;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.cyvolio.vodplayer.PlayerLaunchers;

public final class ResourceVideoViewHolder extends ResourceViewHolder<MediaItem> {

  private ImageView posterView;
  private TextView titleView;
  private TextView durationView;

  /**
   * Optional. When it is null, a click only navigates.
   */
  public OnResourceClickListener clickListener;
  private String from;

  public ResourceVideoViewHolder(ViewGroup parent, String from) {
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.resource_video_item_view, parent, false));
    this.from = from;
    posterView = (ImageView) itemView.findViewById(R.id.res_poster);
    titleView = (TextView) itemView.findViewById(R.id.res_title);
    durationView = (TextView) itemView.findViewById(R.id.res_duration);
    // item click
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Navigation happens before the listener is told, so a listener runs after the detail page
        // has been asked to open.
        ResourceNavigator.openDetailPage(itemView.getContext(), item, ResourceVideoViewHolder.this.from);

        if (clickListener != null) {
          clickListener.onResourceClick(item);
        }
      }
    });
  }

  @Override
  public final void bind(int pos, MediaItem item) {
    super.bind(pos, item);

    titleView.setText(item.getTitle());

    // Only items typed "video" are cast to Video for their runtime. The GONE branch also resets a
    // recycled row that last showed a video.
    if ("video".equals(item.getType())) {
      durationView.setVisibility(View.VISIBLE);
      durationView.setText(PlayerLaunchers.formatDuration(((Video) item).runtime, false));
    } else {
      durationView.setVisibility(View.GONE);
    }

    PosterLoader.loadPoster(item, posterView);
  }

  public interface OnResourceClickListener {

    void onResourceClick(MediaItem item);
  }
}
