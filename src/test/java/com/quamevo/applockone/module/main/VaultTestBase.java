/*
 * Sets up a Robolectric device for vault tests and supplies the helpers those tests share. Each
 * test starts with mounted storage, the storage permission granted, a fresh media store, emptied
 * vault folders and no EventBus subscribers. image() and video() write real files and register
 * them through MediaProvider, so the move screen can find them. startMove() builds the FileInfo
 * list and the static vault lists that NewMoveFileActivity reads, then launches the screen.
 * waitFor() runs the main looper until the move shows it is done. The remaining helpers read grid
 * cells, confirm dialogs and tap toolbar items.
 */
package com.quamevo.applockone.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.bean.SingleImageModelDao;
import com.quamevo.applockone.bean.SingleVideoModelDao;
import com.quamevo.applockone.module.move.NewMoveFileActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device the vault works on: mounted external storage, the storage permission, and a media
 * store (a provider under MediaStore.AUTHORITY) in which the test registers the files it makes.
 */
public abstract class VaultTestBase extends AppTestBase {
    protected File storage;

    @Before
    public void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering the provider under MediaStore.AUTHORITY sends every content resolver call
        // for the media store to MediaProvider, and each test gets a new instance with empty
        // tables.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // As on a fresh install, the vault folders start as empty as the database.
        for (String vault : new String[]{LockApplication.photoDir, LockApplication.videoDir}) {
            File[] left = new File(vault).listFiles();
            for (int i = 0; left != null && i < left.length; i++) {
                left[i].delete();
            }
        }
        // EventBus keeps its subscribers in a static default instance: start each test with none.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static field makes the next EventBus.getDefault() build a new bus, so
        // subscribers registered by earlier tests receive nothing.
        bus.set(null, null);
    }

    /** A picture on the storage, registered in the media store with the type its name tells. */
    protected File image(String folder, String name) throws IOException {
        File file = write(folder, name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // The type comes from the text after the first dot, with jpg mapped to jpeg: "a.jpg"
        // becomes "image/jpeg" and "b.png" becomes "image/png".
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/" + name.substring(name.indexOf('.') + 1).replace("jpg", "jpeg"));
        // The media store holds seconds, so the file's millisecond timestamp is divided by 1000.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** A video on the storage, registered in the media store with a thumbnail picture. */
    protected File video(String folder, String name) throws IOException {
        File file = new File(storage, folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("video " + name).getBytes());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        // MediaProvider returns the insert URI with the new row id appended, so parseId yields the
        // _id that the thumbnail row refers to in VIDEO_ID.
        long id = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row));
        row = new ContentValues();
        row.put(MediaStore.Video.Thumbnails.DATA, thumbnail(name).getPath());
        row.put(MediaStore.Video.Thumbnails.VIDEO_ID, id);
        app.getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    protected File thumbnail(String videoName) throws IOException {
        File thumb = new File(storage, ".thumbnails/" + videoName + ".jpg");
        // An existing thumbnail is reused, so startMove(1002) gets the same path that video()
        // registered and does not write the file again.
        return thumb.exists() ? thumb : write(".thumbnails", videoName + ".jpg");
    }

    private File write(String folder, String name) throws IOException {
        File file = new File(storage, folder + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // OR-ing in 0xff000000 makes the alpha byte opaque, so each name gets its own solid colour
        // and the stored bytes differ from file to file.
        bitmap.eraseColor(name.hashCode() | 0xff000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    protected static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    protected static SingleImageModelDao photoRows() {
        return LockApplication.getDaoSession().getSingleImageModelDao();
    }

    protected static SingleVideoModelDao videoRows() {
        return LockApplication.getDaoSession().getSingleVideoModelDao();
    }

    protected static File inVault(File original, boolean video) {
        // The vault copy keeps only the file name, so two originals with the same name in
        // different folders map to the same vault path.
        return new File((video ? LockApplication.videoDir : LockApplication.photoDir) + "/" + original.getName());
    }

    /** Starts NewMoveFileActivity with the list its callers build. */
    protected NewMoveFileActivity startMove(int lockType, File... files) throws IOException {
        ArrayList<FileInfo> infos = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            // Types below 1003 (1001 and 1002) target the video vault, while 1003 and 1004 target
            // the photo vault. Only 1002 carries a thumbnail path.
            boolean video = lockType < 1003;
            infos.add(new FileInfo(i, files[i].getPath(), name, 0, 0, 0,
                    lockType == 1002 ? thumbnail(name).getPath() : null, 0, 0,
                    inVault(files[i], video).getPath(), lockType));
        }
        // The vault lists the move adds its rows to, as its callers leave them: PicAppActivity
        // empties the photo list, the Video Vault tab holds the stored videos.
        PhotoVaultFragment.vaultFiles = new ArrayList<>();
        VideoVaultFragment.videoList = videoRows().loadAll();
        Intent intent = new Intent(app, NewMoveFileActivity.class).putExtra("lock_type", lockType).putExtra("fileInfo", infos);
        // setup() runs the screen through create, start and resume, so the move is already under
        // way when this returns.
        return Robolectric.buildActivity(NewMoveFileActivity.class, intent).setup().get();
    }

    protected void move(int lockType, File... files) throws IOException {
        finishMove(startMove(lockType, files));
    }

    protected static void finishMove(NewMoveFileActivity mover) {
        // The move counts as finished once tv_move_done is shown.
        waitFor(() -> mover.findViewById(R.id.tv_move_done).isShown());
    }

    /** Runs the main looper, and lets time pass, until the condition holds (5 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Each round sleeps 10 ms of real time so background threads can advance, then runs
            // 100 ms of posted main-looper work. A condition that still fails after 300 rounds
            // fails the final assertTrue.
            for (int i = 0; i < 300 && !condition.call(); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            // Only exceptions thrown by the condition are wrapped here. The AssertionError from
            // assertTrue is an Error, so it passes through unchanged.
            throw new AssertionError(e);
        }
    }

    /** The next screen started by the app, opened with the intent it was started with. */
    protected <T extends Activity> T next(Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started screens in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted, such as dismissing the dialog.
        shadowOf(getMainLooper()).idle();
    }

    protected static View cell(GridView grid, int position) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible position: position 5 with first visible 3
        // reads child 2. The idle beforehand lets the grid lay out its cells.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The texts a grid cell shows, e.g. a folder's name and count. */
    protected static String shown(GridView grid, int position) {
        // Each text ends with a space, then runs of spaces are collapsed: "Camera " + "3 " gives
        // "Camera 3".
        return texts(cell(grid, position)).trim().replaceAll(" +", " ");
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither TextView nor ViewGroup add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps the toolbar's edit item, as the user does on the vault folder screens. */
    protected static void edit(Activity screen) {
        // Idling first lets the screen build its menu before the item is looked up. The assertion
        // fails if no item handles the id.
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.pic_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0));
    }

    /** The media store: one table per collection (images/media, video/media, video/thumbnails). */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images_media (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
            db.execSQL("CREATE TABLE video_media (_id INTEGER PRIMARY KEY, _data TEXT)");
            db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends with the new row id, which video() parses back out.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
