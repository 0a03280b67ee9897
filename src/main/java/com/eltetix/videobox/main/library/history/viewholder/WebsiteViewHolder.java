/*
 * Row view holder for website history entries. On bind it copies the entry's name, host and
 * edit-mode check state into the row. It picks an icon from the decoded host and uses the adapter
 * position to seed the icon colour.
 */
package com.eltetix.videobox.main.library.history.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.R;
import com.eltetix.videobox.util.HostHelper;
import com.eltetix.videobox.main.home.sites.UsualSites;
import com.eltetix.videobox.main.home.sites.widget.SiteIconView;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.ItemViewHolder;
import com.eltetix.videobox.main.library.history.item.WebsiteHistoryItem;
import com.eltetix.x.common.util.UrlCodec;

public final class WebsiteViewHolder extends ItemViewHolder {

	private TextView	  titleView;
	private TextView	  descView;
	private CheckBox      selectBox;
	private SiteIconView  iconView;


	@Override
	public final void bind(Object  data, int  adapterPosition) {
		HistoryItem item = (HistoryItem) data;
		// Items of any other type leave the row unchanged.
		if (item instanceof WebsiteHistoryItem) {
			WebsiteHistoryItem websiteHistoryItem = (WebsiteHistoryItem) item;
			HistoryWebsiteInfo info = websiteHistoryItem.websiteInfo;
			titleView.setText(info.getWebsiteName());
			iconView.setLetter(info.getWebsiteName());
			descView.setText(info.getHost());
			// The checkbox appears only in edit mode, but its checked state is set either way so
			// it is already right when shown.
			selectBox.setVisibility(websiteHistoryItem.getEditMode() ?
					View.VISIBLE : View.GONE);
			selectBox.setChecked(websiteHistoryItem.checked);

			// The stored host is URL-decoded before HostHelper derives a site name, and UsualSites
			// maps that name to an icon reference.
			String icon = UsualSites.getIconByName(HostHelper.getSiteName(UrlCodec.decode(info.getHost())));
			iconView.loadIcon(icon);
			iconView.setIconColorRand(adapterPosition);
		}
	}


	public WebsiteViewHolder(ViewGroup parent) {
		super(parent, R.layout.layout_history_website_normal_item);
		titleView = (TextView) itemView.findViewById(R.id.tv_item_title);
		descView = (TextView) itemView.findViewById(R.id.tv_item_desc);
		selectBox = (CheckBox) itemView.findViewById(R.id.edit_mode_select_btn);
		iconView = (SiteIconView) itemView.findViewById(R.id.iv_web_icon);
		// A tap does not toggle the checkbox, so its state comes only from the item's checked flag
		// on bind.
		selectBox.setClickable(false);
	}
}
