/*
 * Runs one shell command as superuser on its own thread. It starts su, writes the command and then
 * exit to the shell's input, and blocks until the shell ends. Every exception is swallowed, so
 * callers get no sign of failure.
 */
package com.bravavik.netkey.utils;

import java.io.DataOutputStream;

final class RootCommandThread extends Thread {

    final String command;

    RootCommandThread(String rootCommand) {
        this.command = rootCommand;
    }

    @Override
    public void run() {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            // exit ends the su shell after the command, which lets waitFor return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            // nothing
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // If exec itself failed, process is still null here, and that error is absorbed by
                // the surrounding catch.
                process.destroy();
            } catch (Exception e) {
                // nothing
            }
        }
    }
}
