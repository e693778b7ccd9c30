/*
 * Decodes bitmaps from file paths on a thread pool and keeps them in a memory LRU cache keyed by
 * path plus requested size. load answers from the cache at once, or queues a decode whose result
 * comes back through a Handler on the calling thread's looper. A task decodes only if its path is
 * still registered when it starts, so callers must call registerPath before load and
 * unregisterPath or cancelAll when the image is no longer wanted. Sized requests are cropped to a
 * centered square, and large reductions are saved as PNG thumbnails on disk.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.WindowManager;

import com.quamevo.applockone.LockApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    ThreadPoolExecutor executor;
    private static volatile ImageLoader sInstance = null;
    private LruCache<String, Bitmap> cache;
    private List<String> registeredPaths;

    public static ImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader();
                }
            }
        }
        return sInstance;
    }

    private ImageLoader() {
        // Because the LinkedBlockingQueue is unbounded, ThreadPoolExecutor never grows past its 2
        // core threads; extra tasks wait in the queue and the maximum of 5 is never reached.
        executor = new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Get the Max available memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Calculate the cache size
        final int cacheSize = maxMemory / 4;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return measure(key, bitmap);
            }

            // Integer division means a 200x200 ARGB_8888 bitmap counts as 800 x 200 / 1024 = 156
            // KB, while anything under 1 KB counts as 0.
            protected int measure(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        // Pool threads check the list while the main thread registers and clears paths.
        registeredPaths = Collections.synchronizedList(new ArrayList<String>());
    }

    public void clearCache() {
        cache.evictAll();
        // The limit stays at 1 KB afterwards, since nothing here raises it again. Any later bitmap
        // measuring more than 1 KB is evicted as soon as it is put.
        cache.resize(1);
    }

    public Bitmap load(final String path, final int width, final int height, ImageLoadCallback callback, Object... args) {
        // Returns the cached bitmap synchronously when present. Otherwise it returns null, and the
        // callback later gets the decoded bitmap, which can be null, or nothing at all if the path
        // is unregistered by then.
        Bitmap bitmap = getFromCache(path, width, height);
        if (bitmap == null) {
            decodeAsync(path, width, height, callback, args);
        }
        return bitmap;
    }

    private void decodeAsync(final String path, final int width, final int height, final ImageLoadCallback callback, final Object... args) {
        // new Handler() binds to the looper of the thread calling load, so load must run on a
        // thread with a Looper, normally the main thread, and the callback runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.onBitmapLoaded((Bitmap) msg.obj, path, args);
            }
        };

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only paths that are still registered get decoded
                if (!registeredPaths.contains(path)) {
                    // No message is sent on this path, so the callback is never invoked.
                    return;
                }
                Bitmap bitmap = null;
                if (cache != null) {
                    // A zero width or height means a full-size view, and both sides are measured
                    // against the screen width. For 4000x3000 on a 1080-wide screen the ratios are
                    // 3 and 2, so 3 is requested, which the decoder rounds down to the power of
                    // two 2.
                    if (width == 0 || height == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);

                        options.inSampleSize = calculateInSampleSize(options,
                                ((WindowManager) LockApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(),
                                ((WindowManager) LockApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());

                        options.inJustDecodeBounds = false;

                        try {
                            bitmap = BitmapFactory.decodeFile(path, options);
                        } catch (OutOfMemoryError e) {
                            // The memory cache is emptied, shrinking it to 1 KB, and the decode is
                            // retried once; a second OutOfMemoryError is not caught here.
                            clearCache();
                            bitmap = BitmapFactory.decodeFile(path, options);
                        }
                    } else {
                        String pathKey = "";
                        File dirFile = new File(AppUtils.getStorageDir());
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        // The disk name is the MD5 of path_width_height, so each requested size of
                        // each image gets its own file and the name holds no path separators.
                        pathKey = AppUtils.computeMd5(path + "_" + width + "_" + height);
                        // Scaled-down thumbnails are kept on disk and reused while newer than the source
                        String thumbPath = AppUtils.getStorageDir() + pathKey + ".temp";
                        File sourceFile = new File(path);
                        File file = new File(thumbPath);

                        // The disk copy is reused only while the source is not newer than it. A
                        // missing or stale thumbnail falls through to decoding the source.
                        if (file.exists() && sourceFile.lastModified() <= file.lastModified()) {
                            bitmap = BitmapFactory.decodeFile(thumbPath);
                        }

                        if (bitmap == null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            // Example: a 1600x1200 source requested at 200x200 gives ratios 8 and
                            // 6, so 8 is used; the decoded 200x150 bitmap is then cropped to
                            // 150x150.
                            options.inSampleSize = calculateInSampleSize(options, width, height);

                            options.inJustDecodeBounds = false;

                            // An OutOfMemoryError leaves bitmap null, so nothing is cropped, saved
                            // or cached, and the callback receives null.
                            try {
                                bitmap = BitmapFactory.decodeFile(path, options);
                            } catch (OutOfMemoryError e) {
                            }
                            if (bitmap != null && cache != null)
                                bitmap = cropSquare(bitmap, bitmap.getWidth() > bitmap.getHeight() ?
                                        bitmap.getHeight() : bitmap.getWidth());

                            // Saves to disk only when the requested sample size is at least 4. The
                            // test uses the requested value, not the power of two the decoder
                            // applied; smaller reductions are decoded from the source every time.
                            if (options.inSampleSize >= 4 && bitmap != null) {
                                try {
                                    file = new File(thumbPath);
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    } else {
                                        // A stale thumbnail is deleted and recreated so the new
                                        // PNG fully replaces it.
                                        file.delete();
                                        file.createNewFile();
                                    }

                                    final FileOutputStream outStream = new FileOutputStream(file);

                                    final ByteArrayOutputStream os = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality 100 has no effect; the whole
                                    // image is compressed in memory and then written.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                    try {
                                        outStream.write(os.toByteArray());
                                        outStream.flush();
                                    } finally {
                                        outStream.close();
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A thumbnail read from disk was already square when saved, so the
                            // crop finds zero offsets and returns the same bitmap.
                            if (bitmap != null && cache != null)
                                bitmap = cropSquare(bitmap, bitmap.getWidth() > bitmap.getHeight() ?
                                        bitmap.getHeight() : bitmap.getWidth());
                        }
                    }

                    if (bitmap != null && cache != null) {
                        // Uses the same path_width_height key that getFromCache reads, so a repeat
                        // load at the same size hits memory.
                        cache.put(path + "_" + width + "_" + height, bitmap);
                    }
                    // The message is sent even when bitmap is null, so the callback still learns
                    // that the decode finished.
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Cuts a length x length square from the center: for 300x200 with length 200 the offsets are x
     * = 50 and y = 0. When both offsets are 0 the source is returned unchanged. After a successful
     * crop the source is recycled, so only the returned bitmap may be used. If the crop runs out
     * of memory the uncropped source comes back. A null source or a length of 0 or less yields
     * null.
     */
    public static Bitmap cropSquare(Bitmap source, int length) {
        Bitmap bitmap;
        if ( source != null && length > 0) {
            int x = (source.getWidth() - length) / 2;
            int y = (source.getHeight() - length) / 2;
            if (x != 0 || y != 0) {
                try {
                    Bitmap cropped = Bitmap.createBitmap(source, x, y, length, length);
                    try {
                        source.recycle();
                        source = cropped;
                    } catch (OutOfMemoryError e) {
                        source = cropped;
                    }
                } catch (OutOfMemoryError e) {
                }
            }
            bitmap = source;
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        if (options == null)
            return 1;
        int inSampleSize = 1;

        final int widthRatio = (int) ((float) options.outWidth / width);
        final int heightRatio = (int) ((float) options.outHeight / height);

        // Takes the larger truncated ratio. An image already smaller than the target gives 0,
        // which becomes 1 below, so images are never enlarged.
        inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;

        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    private Bitmap getFromCache(final String path, int width, int height) {
        return cache.get(path + "_" + width + "_" + height);
    }

    public void registerPath(String path) {
        // The list allows duplicates and remove deletes one occurrence, so a path registered twice
        // stays registered until it is unregistered twice.
        registeredPaths.add(path);
    }

    public void unregisterPath(String path) {
        registeredPaths.remove(path);
    }


    public void cancelAll() {
        // Queued tasks are also removed so they never start. A task already past its registration
        // check still finishes and delivers its bitmap.
        registeredPaths.clear();

        for (Runnable runnable : executor.getQueue()) {
            executor.remove(runnable);
        }
    }

    public interface ImageLoadCallback {
        /**
         * Runs on the looper thread that called load, with the bitmap (possibly null), the
         * requested path and the args that load received.
         */
        public void onBitmapLoaded(Bitmap bitmap, String path, Object... arg);
    }
}
