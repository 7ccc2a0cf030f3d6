/*
 * Plain holder for the server's update answer: the app id, the new version number and its display
 * name, a description, the download url and the file size. No field is checked or defaulted here,
 * so an unset string is null and an unset number is 0.
 */
package com.bravavik.netkey.model;

/**
 * 检查更新的结果。
 */
public class CheckUpdateInfo {

	private String appId;
	private int newVersion;
	private String versionName;
	private String describe;
	private String downloadUrl;
	private int fileSize;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(int newVersion) {
		this.newVersion = newVersion;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

}
