/*
 * Plain holder for one app-start record. DeviceUtils.launchApp fills appId with the package name,
 * appVersion with its versionName, appTitle with the launcher label, startTime with epoch
 * milliseconds as decimal text, and state with 0.
 */
package com.bravavik.netkey.model;

/**
 * 应用使用统计（AppStatistics表的一行）。state是上传状态（0未上传，1上传中，2已上传）。
 */
public class RecordInfo {

	private long id;
	private String appId;
	private String appVersion;
	private String appTitle;
	private String startTime;
	private int state;

	public void setId(long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
