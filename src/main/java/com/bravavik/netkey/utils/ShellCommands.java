/*
 * Shell command strings that switch airplane mode on or off, each setting the global flag and then
 * broadcasting the change, plus a permission grant.
 */
package com.bravavik.netkey.utils;

public class ShellCommands {
	public static final String[] airplaneOnCommands = {
		"settings put global airplane_mode_on 1",
		"am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true"
	};

	public static final String[] airplaneOffCommands = {
			"settings put global airplane_mode_on 0",
			"am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false"
		};
	
	public static final String grantSecureSettingsCommand = "pm grant com.krakey.mojian android.permission.WRITE_SECURE_SETTINGS";
}
