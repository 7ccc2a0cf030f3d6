/*
 * Fills a grid with icon-and-title cells for a mixed list of ResolveInfo and FastKeyInfo items. It
 * uses the same gridview_item layout, view-holder recycling and square icon sizing as
 * AppGridAdapter. The caller's list is kept by reference and indexed directly by position.
 */
package com.bravavik.netkey.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavik.netkey.R;
import com.bravavik.netkey.model.FastKeyInfo;

import java.util.List;

/**
 * Binds like AppGridAdapter, except a FastKeyInfo title comes from getFastKeyChinese rather than a
 * string resource.
 */
public class AppIconAdapter extends BaseAdapter {

	private Context context;

	private List<?> items;

	private LayoutInflater inflater;

	private PackageManager packageManager;

	private int iconSize;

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

	public AppIconAdapter(Context context, List<?> items, int iconSize) {
		this.context = context;
		this.items = items;
		// The inflater and PackageManager are fetched once here, not on every getView.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.packageManager = context.getPackageManager();
		this.iconSize = iconSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = items.get(position);

		ViewHolder viewHolder;
		// Only a fresh inflation looks up child views; recycled cells reuse the holder from the
		// tag, so the layout must keep img_appicon and text_apptitel.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_appicon);
			viewHolder.icon.setEnabled(false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.text_apptitel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.icon.setAdjustViewBounds(true);
		viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		// Size is reset on every bind because a recycled cell may come from any position.
		viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

		// An item of any other type leaves the cell's previous icon and title in place.
		if (o instanceof ResolveInfo) {
			String label = ((ResolveInfo) o).loadLabel(packageManager).toString();
			Drawable icon = ((ResolveInfo) o).loadIcon(packageManager);
			viewHolder.icon.setImageDrawable(icon);
			viewHolder.title.setText(label);
		} else if (o instanceof FastKeyInfo) {
			// The title is the text stored in the key, not a resource lookup.
			String label = ((FastKeyInfo) o).getFastKeyChinese();
			Drawable icon = context.getResources().getDrawable(((FastKeyInfo) o).getDrawableResId());
			viewHolder.icon.setImageDrawable(icon);
			// Only the exact placeholder "尚未定义" is replaced, by the no_define string.
			if ("尚未定义".equals(label)) {
				label = context.getResources().getString(R.string.no_define);
			}
			viewHolder.title.setText(label);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public ImageView icon;
	}
}
