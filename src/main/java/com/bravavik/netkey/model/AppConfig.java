/*
 * Plain holder for one device record: type and OS strings, a device id, the screen width and
 * height as ints, the model, the registration time, and the activation code and id. No field is
 * checked or defaulted here, so an unset string is null and an unset size is 0.
 * DeviceUtils.isSessionValid treats a non-empty activeId as a completed activation.
 */
package com.bravavik.netkey.model;

/**
 * 设备信息（DeviceInfo表的一行）。activeId只有激活成功后才有值。
 */
public class AppConfig {

	private String deviceType;
	private String osType;
	private String devId;
	private int screenWidth;
	private int screenHeight;
	private String devModel;
	private String registerTime;
	private String activeCode;
	/**
	 * Null or empty makes DeviceUtils.isSessionValid return false, so this field alone decides
	 * whether the device counts as activated.
	 */
	private String activeId;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getDevModel() {
		return devModel;
	}

	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

}
