/*
 * Shows a list of share targets, one row per StringPair, where second is a type key and first is
 * handed to ShareIntents.getAppIcon. getView turns the type key into a title string and an icon
 * through getName and getIcon. When getIcon has no bundled drawable for the key, the row asks
 * ShareIntents for an icon built from first instead.
 */
package com.cyvolio.vodplayer.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.basic.share.StringPair;
import com.xl.share.ShareIntents;
import com.cyvolio.vodplayer.R;

import java.util.List;

public final class ShareItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the count and positions always follow the caller's list.
	 */
	private List<StringPair> items;
	
	public ShareItemAdapter(Context context, List<StringPair> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (getItem(position)!=null) {
			StringPair item = (StringPair) getItem(position);
			// A fresh row is inflated on each call, so nothing from a previously shown item
			// carries into this row.
			view = LayoutInflater.from(context).inflate(R.layout.vod_share_item, null);
			TextView tv_share_type= (TextView) view.findViewById(R.id.tv_share_item_title);
			ImageView iv_share_icon=(ImageView) view.findViewById(R.id.iv_share_item_icon);
			tv_share_type.setText(getName(item.second));
			// -1 means no bundled icon. For example "line" has a name but no icon, so it falls to
			// the else branch. If getAppIcon returns null too, the image view keeps whatever its
			// layout gives it.
			int rs=getIcon(item.second);
			if (rs!=-1) {
				iv_share_icon.setImageResource(rs);
			}else{
				Drawable appIcon = ShareIntents.getAppIcon(context, item.first);
				if(appIcon != null){
					iv_share_icon.setImageDrawable(appIcon);
				}
			}
		}
		return view;
	}

	/**
	 * Maps a type key to a string resource id, or -1 for null, empty or unknown keys. The isEmpty
	 * check comes first because a switch on a null String throws. Matching is exact and
	 * case-sensitive.
	 */
	public int getName(String type){
		int string=-1;
		if (!TextUtils.isEmpty(type)) {
			switch (type) {
			case "messenger":
				string = com.xl.share.R.string.share_name_messenger;
				break;
			case "line":
				string = com.xl.share.R.string.share_name_line;
				break;
			case "twitter":
				string = com.xl.share.R.string.share_name_twitter;
				break;
			case "facebook":
				string = com.xl.share.R.string.share_name_facebook;
				break;
			case "whatsapp":
				string = com.xl.share.R.string.share_name_whatsapp;
				break;
			case "shareit":
				string = com.xl.share.R.string.share_name_shareit;
				break;
			case "more":
				string = com.xl.share.R.string.share_name_more;
				break;
			default:
				break;
			}
		} 
		return string;
		
	}

	/**
	 * Same key matching as getName, but with no entry for "line", so that key gets -1 here.
	 */
	public int getIcon(String type){
		int string=-1;
		if (!TextUtils.isEmpty(type)) {
			switch (type) {
			case "messenger":
				string = com.xl.share.R.drawable.share_icon_messenger;
				break;
			case "twitter":
				string = com.xl.share.R.drawable.share_icon_twitter;
				break;
			case "facebook":
				string = com.xl.share.R.drawable.share_icon_facebook;
				break;
			case "whatsapp":
				string = com.xl.share.R.drawable.share_icon_whatsapp;
				break;
			case "shareit":
				string = com.xl.share.R.drawable.share_icon_shareit;
				break;
			case "more":
				string = com.xl.share.R.drawable.share_icon_more;
				break;
			default:
				break;
			}
		} 
		return string;
		
	}
	
}
