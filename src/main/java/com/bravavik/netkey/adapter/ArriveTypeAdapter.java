/*
 * Lists every ShareType constant in declaration order and binds each to a fixed icon and label
 * resource chosen by a switch in getView. Rows reuse recycled views through a ViewHolder stored as
 * the tag.
 */
package com.bravavik.netkey.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.netkey.AppConstants;
import com.bravavik.netkey.R;

@SuppressLint("InflateParams")
public class ArriveTypeAdapter extends BaseAdapter {

	private static class ViewHolder {
		public ImageView icon;
		public TextView label;
	}

	@Override
	public int getCount() {
		// values() returns a new array on each call; the count and getArriveType both index it, so
		// a position equals the constant's ordinal.
		return AppConstants.ShareType.values().length;
	}

	@Override
	public Object getItem(int position) {
		return getArriveType(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AppConstants.ShareType getArriveType(int position) {
		return AppConstants.ShareType.values()[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Resources come from the parent's context, so the adapter keeps no Context of its own.
		Context context = parent.getContext();
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.yijian_arrive_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.label = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int icon = 0;
		// getText keeps any styling in the string resource, which getString would drop.
		CharSequence label = null;

		// For example, position 2 is the third declared constant; if that is RecordeAudio, the row
		// shows yijian_arrive_audio and arrive_audio.
		switch (getArriveType(position)) {
		case Email:
			icon = R.drawable.yijian_arrive_email;
			label = context.getText(R.string.arrive_email);
			break;
		case Message:
			icon = R.drawable.yijian_arrive_message;
			label = context.getText(R.string.arrive_message);
			break;
		case RecordeAudio:
			icon = R.drawable.yijian_arrive_audio;
			label = context.getText(R.string.arrive_audio);
			break;
		case RecordeVideo:
			icon = R.drawable.yijian_arrive_video;
			label = context.getText(R.string.arrive_video);
			break;
		default:
			return null;
		}

		holder.icon.setImageResource(icon);
		holder.label.setText(label);
		return convertView;
	}
}
