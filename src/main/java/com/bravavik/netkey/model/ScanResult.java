/*
 * Plain holder for one website entry: an id, a name, an address, an int position and an int state,
 * all set through setters. Id has no getter.
 */
package com.bravavik.netkey.model;

/**
 * 网站信息（webSiteInfo表的一行）。
 */
public class ScanResult {

	private int id;
	private String webName;
	private String webSite;
	private int position;
	private int state;

	public void setId(int id) {
		this.id = id;
	}

	public String getWebName() {
		return webName;
	}

	public void setWebName(String webName) {
		this.webName = webName;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
