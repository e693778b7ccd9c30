/*
 * Static helpers used across the app: unit conversion, version lookup, theming, thumbnail display,
 * opening a store app, and picking storage paths. The storage helpers all depend on
 * isSdCardMounted and fall back to internal storage or null when external storage is absent.
 * computeMd5 hashes the bytes that serialize produces; ImageLoader combines it with getStorageDir
 * to name its on-disk thumbnails. No method here keeps state between calls.
 */
package com.quamevo.applockone.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 2.75 gives
        // 27.5 + 0.5 = 28 px instead of 27.
        return (int) (dip * scale + 0.5f);
    }

    public static int getVersionCode(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            // Queries a fixed package name rather than ctx.getPackageName(), so the answer does
            // not depend on which context is passed. If that package is not installed, the
            // exception is swallowed and -1 is returned.
            info = manager.getPackageInfo(
                    "com.quamevo.applockone", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info == null ? -1 : info.versionCode;
    }


    public static String computeMd5(final Object model) {
        byte[] digest;
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest covers the Java-serialized form of model, including the stream header and
            // type markers. Hashing a String therefore does not give the MD5 of its characters,
            // but equal inputs still give equal hashes.
            digest = md.digest(serialize(model));
        } catch (final NoSuchAlgorithmException e) {
            // This should never happen
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        final StringBuilder sb = new StringBuilder(digest.length * 2);
        for (final byte b : digest) {
            // Integer.toHexString drops leading zeros, so bytes below 0x10 get a padding 0: 0x0a
            // becomes 0a. This keeps the result at 32 hex characters for MD5's 16 bytes.
            if ((b & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }
    public static byte[] serialize(final Object object) {
        byte[] bytes = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // The bytes are read after flush and before close, so the buffered object data is
            // included. On IOException the trace is printed and null is returned.
            oos.flush();
            bytes = baos.toByteArray();
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }


    /**
     * The result always ends in '/', so a file name can be appended directly. When external
     * storage is mounted it is the albumSelect folder there; otherwise it is the app's internal
     * files directory. The folder is not created here.
     */
    public static String getStorageDir() {
        String filesPath = null;
        if (AppUtils.isSdCardMounted()) {
            filesPath = Environment.getExternalStorageDirectory().getPath() + "/albumSelect";
        } else {
            filesPath = LockApplication.getInstance().getFilesDir().getPath();
        }
        if(!filesPath.endsWith("/")) {
            filesPath += "/";
        }
        return filesPath;
    }

    /**
     * Returns null instead of a path when external storage is not mounted, so callers must check
     * before building files from it.
     */
    public static String getPhotoDir(){
        if (AppUtils.isSdCardMounted())
            return LockApplication.photoDir;
        return null;
    }

    /**
     * Same rule as getPhotoDir: null whenever external storage is not mounted.
     */
    public static String getVideoDir(){
        if (AppUtils.isSdCardMounted())
            return LockApplication.videoDir;
        return null;
    }

    /**
     * 是否挂载了SD卡
     *
     * @return true表示有SDcard，false表示没有扩展卡
     */
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        return false;
    }

    public static void loadThumbnail(SimpleDraweeView imageView, String filePath, int width, int height) {
        // filePath becomes the path of a file-scheme URI.
        Uri uri = new Uri.Builder().scheme("file").path(filePath).build();
        // ResizeOptions has Fresco decode down toward width x height, so large photos are not held
        // at full size. Progressive rendering lets progressive JPEGs appear in stages.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // Passing the view's current controller lets Fresco reuse it rather than build a new one
        // each time the view is rebound.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(imageView.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            }
        }).build());
    }



    public static void openSamsungAppStore(Context context, String appId) {
        // appId is appended unencoded to the query string.
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appId);
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        // The intent names the store app's Main activity explicitly. When that app is missing,
        // ActivityNotFoundException is only printed, so the caller sees no failure.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void applyTheme(Activity activity, Toolbar toolbar) {
        // The lock_is_themes preference picks the palette and defaults to false, the first theme,
        // when unset.
        boolean theme2Select = PrefsHelper.getInstance().getBoolean("lock_is_themes", false);
        if (!theme2Select) {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.theme_color));
            toolbar.setTitleTextColor(activity.getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.black_24dp);
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect,
            // which is why both branches add it before setting the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.text_selected_color));
        } else {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.theme2_color));
            toolbar.setTitleTextColor(activity.getResources().getColor(R.color.toolbar_title));
            toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black);
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.indicator_color2));
        }
    }
}
