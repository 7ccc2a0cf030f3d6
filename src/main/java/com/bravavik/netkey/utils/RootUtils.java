/*
 * Detects root by looking for an su binary at fixed paths, and runs single commands in a child su
 * or sh process. execute writes the command and then exit to the shell's input, drains the merged
 * output until the shell closes it, and then waits for the exit status. A failure to start the
 * shell, or an interrupted wait, gives -1 instead of an exception.
 */
package com.bravavik.netkey.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Root check and shell commands, run through su (or sh) as RootCommandThread does, but waiting
 * for the exit code.
 */
public class RootUtils {

	/** Places where the su binary lives on a rooted device. */
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/su/bin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su" };

	/**
	 * The outcome of execute: the shell's exit code, -1 when the shell could not be run.
	 */
	public static class CommandResult {
		public int exitCode;

		CommandResult(int exitCode) {
			this.exitCode = exitCode;
		}
	}

	/**
	 * True when the su binary is present.
	 */
	public static boolean isRooted() {
		// Only whether a file exists is checked; the binary is not run. The first path that exists
		// returns true.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs command through su (root) or sh and waits for it. The command's output is read so it
	 * cannot block; with logOutput it is written to the log.
	 */
	public static CommandResult execute(String command, boolean root, boolean logOutput) {
		Process process = null;
		DataOutputStream os = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(root ? "su" : "sh");
			// Merging stderr into stdout lets one reader drain both, so a full error pipe cannot
			// stall the shell.
			builder.redirectErrorStream(true);
			process = builder.start();
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// The exit line ends the shell after the command, which closes its output and ends the
			// read loop below; without it, readLine would keep waiting.
			os.writeBytes("exit\n");
			os.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (logOutput) {
					Log.d("RootUtils", line);
				}
			}
			// After exit, the shell's status is the status of the command it ran last.
			return new CommandResult(process.waitFor());
		} catch (IOException e) {
			e.printStackTrace();
			// -1 stands for "shell not run or wait interrupted"; ImageSaver treats it like any
			// other nonzero code.
			return new CommandResult(-1);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return new CommandResult(-1);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				// nothing
			}
			// destroy runs on every path, including after a normal exit, so the child process is
			// not left behind.
			if (process != null) {
				process.destroy();
			}
		}
	}
}
