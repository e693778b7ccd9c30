/*
 * Appends each message to a log file as one timestamped line, opening and closing the file on
 * every call.
 */
package com.quamevo.applockone.utils;

import android.content.Context;

import com.quamevo.applockone.LockApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to log.txt under LockApplication.logDir.
 */
public class AppLogger {
    private static AppLogger instance;
    private final File file = new File(LockApplication.logDir, "log.txt");

    public static synchronized AppLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    /**
     * Synchronized, so lines written from several threads through the one instance do not
     * interleave.
     */
    public synchronized void log(String message) {
        // Creates the directory if it is missing; the result is ignored.
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            // A failed write is printed and dropped; the caller never sees it.
            e.printStackTrace();
        }
    }
}
