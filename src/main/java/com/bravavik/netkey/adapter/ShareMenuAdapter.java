/*
 * Lists every SharePlatform constant in declaration order, with an icon and label picked in
 * getView. It also exposes a click listener that opens the camera screen for the tapped platform.
 * The activity is held weakly so the adapter does not keep it alive, and the listener checks that
 * it still exists before starting anything.
 */
package com.bravavik.netkey.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;

import java.lang.ref.WeakReference;

@SuppressLint("InflateParams")
public class ShareMenuAdapter extends BaseAdapter {

	WeakReference<Activity> activityRef;

	public ShareMenuAdapter(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public int getCount() {
		// The count and getPlatform both read values(), so a position equals the constant's
		// ordinal.
		return AppConstants.SharePlatform.values().length;
	}

	@Override
	public Object getItem(int position) {
		return getPlatform(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AppConstants.SharePlatform getPlatform(int position) {
		return AppConstants.SharePlatform.values()[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent's context supplies the inflater and strings, not the weakly held activity, so
		// binding still works after that reference is cleared.
		Context context = parent.getContext();
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.yijian_layer2_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.label = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int icon = 0;
		String label = null;

		switch (getPlatform(position)) {
		case WEIXIN:
			icon = R.drawable.yijian_share_weixin;
			label = context.getString(R.string.share_weixin);
			break;
		case FRIEND:
			icon = R.drawable.yijian_share_pengyouquan;
			label = context.getString(R.string.share_friend);
			break;
		case SINA:
			icon = R.drawable.yijian_share_xinlang;
			label = context.getString(R.string.share_sina);
			break;
		case TENCENT:
			icon = R.drawable.yijian_share_tengxunweibo;
			label = context.getString(R.string.share_tencent);
			break;
		case QZONE:
			icon = R.drawable.yijian_share_kongjian;
			label = context.getString(R.string.share_qzone);
			break;
		case QQ:
			icon = R.drawable.yijian_share_qq;
			label = context.getString(R.string.share_qq);
			break;
		// A constant with no case gets no row view, so a new platform needs a case here with its
		// drawable and string.
		default:
			return null;
		}
		
		holder.icon.setImageResource(icon);
		holder.label.setText(label);
		return convertView;
	}

	/**
	 * Built when the adapter is constructed; it gets this adapter so it can map a clicked position
	 * to a platform and reach the activity.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new ShareMenuItemClickListener(this);

	private static class ViewHolder {
		public ImageView icon;
		public TextView label;
	}

}
