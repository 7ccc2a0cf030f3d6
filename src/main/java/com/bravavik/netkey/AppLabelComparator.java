/*
 * Orders ResolveInfo entries by the uppercase initial of their label's pinyin; compare casts both
 * arguments and delegates to compareLabels.
 */
package com.bravavik.netkey;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bravavik.netkey.utils.PinyinHelper;

import java.util.Comparator;

public class AppLabelComparator implements Comparator {

	private PackageManager packageManager;
	private PinyinHelper pinyinHelper;

	public AppLabelComparator(PackageManager packageManager) {
		this.packageManager = packageManager;
		pinyinHelper = PinyinHelper.getInstance();
	}

	public String getInitial(ResolveInfo info) {

		String pinyin = pinyinHelper.getPinyin(info.loadLabel(packageManager).toString());
		// Empty pinyin gives "#", pinyin "weixin" gives "W", and a first character such as "@"
		// fails both patterns below and also gives "#".
		String initial = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
		if (initial.matches("[A-Z]") || initial.matches("[0-9]"))
			return initial;
		else
			return "#";
	}

	public int compareLabels(ResolveInfo one, ResolveInfo another) {

		// Labels sharing an initial compare equal; "#" sorts before digits, and digits sort before
		// letters.
		return getInitial(one).compareTo(getInitial(another));
	}

	@Override
	public int compare(Object lhs, Object rhs) {

		return compareLabels((ResolveInfo) lhs, (ResolveInfo) rhs);
	}
}
