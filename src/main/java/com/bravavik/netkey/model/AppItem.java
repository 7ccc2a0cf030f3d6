/*
 * Holds one built-in app: an int id, a display name, a Drawable icon and an action string, all set
 * through setters. Name is the only field with a getter.
 */
package com.bravavik.netkey.model;

import android.graphics.drawable.Drawable;

/**
 * 内置功能应用（intentAppInfo表的一行）。
 */
public class AppItem {

	private int id;
	private String name;
	private Drawable icon;
	private String action;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
