/*
 * Plain holder for one shortcut slot. DeviceUtils.findLaunchActivity reads packageName and
 * className to resolve the app's launcher activity, preferring the activity whose name equals
 * className. An empty packageName makes that lookup return null.
 */
package com.bravavik.netkey.model;

/**
 * 一条快捷方式（ShortPackageInfo表的一行）。shortType为0时packageName/className是应用；
 * shortType为1时packageName是一键功能（FastKeyInfo）的id。state是上传状态（0未上传，1上传中，2已上传）。
 */
public class TaskInfo {

	private int id;
	private String packageName;
	private int position;
	private int state;
	private String className;
	private int shortType;

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getShortType() {
		return shortType;
	}

	public void setShortType(int shortType) {
		this.shortType = shortType;
	}

}
