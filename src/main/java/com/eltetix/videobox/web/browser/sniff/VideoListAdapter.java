/*
 * Shows sniffed videos as a single-choice list with a resolution label, a formatted size and a
 * checkbox on the selected item. setVideos keeps the current selection if the new list still holds
 * it; otherwise chooseDefault picks one, preferring the previous selection's label. A tap stores
 * that row's item as selected, sets selectionChanged and redraws every row so only one checkbox
 * stays checked.
 */
package com.eltetix.videobox.web.browser.sniff;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetix.x.common.helper.FileSizeFormatter;
import com.eltetix.videobox.R;

import java.util.HashMap;
import java.util.List;

public final class VideoListAdapter extends RecyclerView.Adapter {

	private final Context context;

	public VideoListAdapter(Context context) {
		super();
		this.context = context;
	}

	List<SniffData> videos;

	SniffData selected;
	boolean selectionChanged = false;

	public void setVideos(List<SniffData> videos) {
		// A null or empty list is ignored, leaving the previous videos and selection in place.
		if ((videos == null) || (videos.size() <= 0)) {
			return;
		}
		this.videos = videos;
		if ((selected == null) || !videos.contains(selected)) {
			selected = chooseDefault(this.videos,
					(selected != null) ? selected.getDisplayName() : "");
			// Cleared because this selection was made by the adapter, not by a tap.
			selectionChanged = false;
		}
	}

	/**
	 * Picks the item whose display name equals resolution, else the first found of "360P" then
	 * "480P", else the first item. Items sharing a label collapse in the map to the last one, so
	 * with two "360P" entries the later one wins. Returns null only for a null or empty list.
	 */
	static SniffData chooseDefault(List<SniffData> urls, String resolution) {
		if ((urls == null) || urls.isEmpty()) {
			return null;
		}

		HashMap<String, SniffData> labelToUrl = new HashMap<>(urls.size());
		for (int i = 0; i < urls.size(); i++) {
			SniffData item = urls.get(i);
			labelToUrl.put(item.getDisplayName(), item);
		}

		SniffData selectedItem = null;
		if (ResolutionUtils.isResolutionSet(resolution)) {
			selectedItem = labelToUrl.get(resolution);
		}
		if (selectedItem == null) {
			String[] dvs = new String[] { "360P", "480P", };
			for (String n : dvs) {
				selectedItem = labelToUrl.get(n);
				if (selectedItem != null) {
					break;
				}
			}
			if (selectedItem == null) {
				selectedItem = urls.get(0);
			}
		}

		return selectedItem;
	}

	@Override
	public int getItemCount() {
		if (videos == null) {
			return 0;
		}
		return videos.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			final int viewType) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.layout_sniff_video_detail_item, parent, false);
		return new VideoViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		VideoViewHolder holder = (VideoViewHolder) h;
		final SniffData video = videos.get(position);
		if (video == selected) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		String resolution = video.getDisplayName();
		holder.resolutionText.setText(resolution);
		// Shown when the size is zero or unknown.
		String size = "--";
		if (video.fileSize > 0) {
			size = FileSizeFormatter.format(video.fileSize, 1);
		}
		holder.sizeText.setText(size);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = videos.get(position);
				selectionChanged = true;
				notifyDataSetChanged();
			}
		});
	}

	public static final class VideoViewHolder extends RecyclerView.ViewHolder {

		public CheckBox checkBox;

		public TextView resolutionText;

		public TextView sizeText;

		public VideoViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.sniff_checkbox);
			resolutionText = (TextView) view.findViewById(R.id.sniff_resolution_text);
			sizeText = (TextView) view.findViewById(R.id.sniff_size_text);
		}
	}
}
