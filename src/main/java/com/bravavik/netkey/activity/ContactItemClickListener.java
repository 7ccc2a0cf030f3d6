/*
 * Hands the tapped contact's name back to whatever started ContactSearchActivity, then finishes
 * that activity.
 */
package com.bravavik.netkey.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactSearchActivity activity;

	ContactItemClickListener(ContactSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = activity.getIntent();// getIntent将该项Intent返回
		// The request code string picks the result code: "0x00" gives 1, "0x01" gives 2, "0x02"
		// gives 3 and "0x03" gives 4; any other string sets no result before finishing.
		String requestCode = intent.getStringExtra("requestcode");
		intent.putExtra("name", activity.names.get(position));// 把选中的联系人姓名添加到intent里
		if (requestCode.equals("0x00")) {
			activity.setResult(1, intent);
		} else if (requestCode.equals("0x01")) {
			activity.setResult(2, intent);
		} else if (requestCode.equals("0x02")) {
			activity.setResult(3, intent);
		} else if (requestCode.equals("0x03")) {
			activity.setResult(4, intent);
		}
		activity.finish();
	}
}
