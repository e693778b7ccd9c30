/*
 * Lazily created singleton that copies one file's bytes to another path. getInstance uses
 * double-checked locking on a volatile field, so only the first caller's context is kept. copyFile
 * reports every failure only by printing a stack trace, so callers cannot tell whether the copy
 * succeeded.
 */
package com.quamevo.applockone.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileCopier {
    private Context appContext;
    public static volatile FileCopier instance = null;

    private FileCopier(Context ctx) {
        // Stores the application context, not the passed-in one, so the singleton does not hold on
        // to an activity.
        this.appContext = ctx.getApplicationContext();
    }

    public static FileCopier getInstance(Context ctx) {
        if (instance == null) {
            synchronized (FileCopier.class) {
                if (instance == null) {
                    instance = new FileCopier(ctx);
                }
            }
        }
        return instance;
    }

    public void copyFile(String fromPath, String toPath) {
        FileInputStream fis = null;
        try {
            File file_from = new File(fromPath);
            fis = new FileInputStream(file_from);
            FileOutputStream fos = null;
            try {
                File file_to = new File(toPath);
                // createNewFile does not create parent directories. If they are missing it throws
                // IOException, which is caught below, and nothing is copied. An existing target is
                // truncated and overwritten.
                if (!file_to.exists()) {
                    file_to.createNewFile();
                }
                fos = new FileOutputStream(file_to);
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                // Reads 4 KB chunks until read returns -1, writing only len bytes each time
                // because the last chunk is usually partial.
                while ((len = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
