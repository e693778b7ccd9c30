/*
 * Drives the photo and video vault end to end under Robolectric: album screens that wait for
 * storage permission, pickers that hide chosen files into the vault through NewMoveFileActivity,
 * and vault folders that move files back out or delete them, from edit mode or full screen. tab()
 * stores the main screen's controller in main, and backToMain() reuses it, so a test must open a
 * tab before returning to it. HeldMedia stands in for the media store, and its static cursors,
 * reading and hold are shared between the provider and the tests that inspect or stall its reads.
 * Each test arranges files, often through move(...), before opening any screen, so the first load
 * already sees them.
 */
package com.quamevo.applockone.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.bean.SingleImageModelDao;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.module.move.NewMoveFileActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo and video vault, through the main screen's vault tabs and the screens they open. */
public class VaultTest extends VaultTestBase {
    /**
     * Set by every tab() call and read by backToMain(); it stays null until a tab has been opened.
     */
    private ActivityController<MainActivity> main;

    /** Opens the main screen, selects its vault tab (1 photos, 2 videos) and returns its grid. */
    private GridView tab(int index) {
        // setup() runs the activity through create, start and resume, so its tabs and fragments
        // exist before one is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(index).select();
        // Selecting a tab only queues the fragment change; idling the main looper attaches the
        // fragment so the search below can find it.
        shadowOf(getMainLooper()).idle();
        // Only 1 picks the photo page; any other index, 2 included, looks for the video page and
        // its grid.
        Class<?> page = index == 1 ? PhotoVaultFragment.class : VideoVaultFragment.class;
        for (Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(tab)) {
                return tab.getView().findViewById(index == 1 ? R.id.gv_picvault : R.id.gv_video);
            }
        }
        // Reached when the selected tab's fragment was never attached, so a test fails here rather
        // than on a null grid.
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static String title(Activity screen) {
        // Pickers and vault folders write the folder name and the current selection count into
        // this title, as in "Camera   1" with three spaces.
        return ((Toolbar) screen.findViewById(R.id.pic_toolbar)).getTitle().toString();
    }

    /** The user comes back to the main screen. */
    private void backToMain() {
        // A pause and resume of the same instance, so the main screen refreshes in onResume
        // without being rebuilt.
        main.pause().resume();
    }

    @Test
    public void hidePhotoFromAlbumThroughPickerIntoVault() throws Exception {
        File picked = image("DCIM/Camera", "a.jpg");
        File other = image("DCIM/Camera", "b.png");
        // This gif is never listed: the album counts two files and the picker shows two cells, the
        // jpg and the png.
        image("DCIM/Camera", "c.gif");
        byte[] content = bytes(picked);
        GridView folders = tab(1);
        // The vault tab starts with no folders, so the count of 1 asserted at the end comes only
        // from this move.
        assertEquals(0, folders.getAdapter().getCount());

        ((View) folders.getParent()).findViewById(R.id.poto_fab).performClick();
        AlbumAcivity album = next(AlbumAcivity.class);
        GridView albums = album.findViewById(R.id.gv_album);
        // The albums appear only after the store has been read, so the test polls until the single
        // Camera album is bound.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        assertEquals("Camera 2", shown(albums, 0));
        albums.performItemClick(cell(albums, 0), 0, 0);

        PicAppActivity picker = next(PicAppActivity.class);
        picker.findViewById(R.id.pic_lock_outline).performClick();
        // Locking with nothing chosen shows a toast and opens no move screen.
        assertEquals(picker.getString(R.string.PIC_MESSAGE), ShadowToast.getTextOfLatestToast());
        GridView pictures = picker.findViewById(R.id.grid_pic);
        assertEquals(2, pictures.getAdapter().getCount());
        // One, then all, then that one dropped again.
        cell(pictures, 0);
        pictures.findViewWithTag(other.getPath()).performClick();
        // After one pick the title reads "Camera   1"; select-all then picks both, and the second
        // click on other drops it, leaving only picked.
        assertEquals("Camera   1", title(picker));
        picker.findViewById(R.id.pic_circle_all).performClick();
        cell(pictures, 0);
        pictures.findViewWithTag(other.getPath()).performClick();
        picker.findViewById(R.id.pic_lock_outline).performClick();
        // Photos need a confirmation dialog before the move screen opens; the video picker skips
        // it.
        confirm();
        finishMove(next(NewMoveFileActivity.class));

        File hidden = inVault(picked, false);
        assertArrayEquals(content, bytes(hidden));
        assertFalse(picked.exists());
        assertTrue(other.exists());
        List<SingleImageModel> rows = photoRows().loadAll();
        assertEquals(1, rows.size());
        assertEquals(picked.getPath(), rows.get(0).path);
        // For photos the thumbnail field holds the vault copy's own path.
        assertEquals(hidden.getPath(), rows.get(0).uriThumb);
        // The tab refreshed on the move's event.
        assertEquals("Camera 1", shown(folders, 0));
    }

    @Test
    public void albumsWaitForStoragePermissionAndCloseWhenRefused() throws Exception {
        image("DCIM/Camera", "a.jpg");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With the permission denied, the album screen must ask before it reads the store.
        shadowOf(app).denyPermissions(storage);
        AlbumAcivity album = Robolectric.buildActivity(AlbumAcivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        // Code 100 is the value the later onRequestPermissionsResult calls pass back.
        assertEquals(100, asked.requestCode);
        assertArrayEquals(storage, asked.requestedPermissions);
        GridView albums = album.findViewById(R.id.gv_album);
        shadowOf(getMainLooper()).idle();
        // Even after idling, no adapter is set, so nothing is read before the grant.
        assertNull(albums.getAdapter());
        shadowOf(app).grantPermissions(storage);
        // Robolectric does not answer the request itself; the test grants, then calls the callback
        // by hand.
        album.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);

        shadowOf(app).denyPermissions(storage);
        AlbumVideoAcivity videos = Robolectric.buildActivity(AlbumVideoAcivity.class).setup().get();
        assertArrayEquals(storage, shadowOf(videos).getLastRequestedPermission().requestedPermissions);
        videos.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer closes the video album screen instead of leaving it empty.
        assertTrue(videos.isFinishing());
    }

    @Test
    public void albumsReloadBesideTheGridAndCloseTheirCursors() throws Exception {
        // cursors is static, so it is cleared first; index 0 and 1 below then refer to this test's
        // two queries.
        HeldMedia.cursors.clear();
        Robolectric.setupContentProvider(HeldMedia.class, MediaStore.AUTHORITY);
        image("DCIM/Camera", "a.jpg");
        AlbumAcivity album = Robolectric.buildActivity(AlbumAcivity.class).setup().get();
        GridView albums = album.findViewById(R.id.gv_album);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        // The first load has already closed the cursor it read the albums from.
        assertTrue(HeldMedia.cursors.get(0).isClosed());

        // A refresh while the albums show: the grid binds a cell while the store is being read.
        HeldMedia.hold = new CountDownLatch(1);
        EventBus.getDefault().post(1001);
        // Returns once a reload has entered moveToNext, so the next line binds a cell while that
        // read is stalled.
        assertTrue(HeldMedia.reading.await(5, TimeUnit.SECONDS));
        assertNotNull(albums.getAdapter().getView(0, null, albums));
        HeldMedia.hold.countDown();
        // The reload's cursor is the second one recorded, and it must be closed once its rows are
        // read.
        waitFor(() -> HeldMedia.cursors.size() == 2 && HeldMedia.cursors.get(1).isClosed());
        assertEquals("Camera 1", shown(albums, 0));

        // A permission request that is interrupted answers with empty arrays.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album = Robolectric.buildActivity(AlbumAcivity.class).setup().get();
        // An interrupted request answers with empty arrays; the screen treats that as a refusal
        // and finishes.
        album.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(album.isFinishing());
    }

    /** The media store, keeping each cursor it hands out and holding a read of its rows while hold is set. */
    public static class HeldMedia extends MediaProvider {
        /**
         * The raw cursors from the store, not the wrappers; CursorWrapper.close closes the wrapped
         * cursor, so isClosed here reflects closing through either.
         */
        static final List<Cursor> cursors = new ArrayList<>();
        /**
         * Never replaced: after the first held read counts it down, later awaits on it return at
         * once.
         */
        static final CountDownLatch reading = new CountDownLatch(1);
        /**
         * While null, query returns the store's cursor unwrapped.
         */
        static CountDownLatch hold;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            // The wrapper is built per query, so only queries made after hold is set are stalled.
            return hold == null ? cursor : new CursorWrapper(cursor) {
                @Override
                public boolean moveToNext() {
                    reading.countDown();
                    try {
                        // The await's result is ignored: if hold is never counted down, each row
                        // proceeds after five seconds.
                        hold.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt fails the test instead of letting the read carry on
                        // unblocked.
                        throw new AssertionError(e);
                    }
                    return super.moveToNext();
                }
            };
        }
    }

    @Test
    public void photoTabTakesAMoveEventPostedBeforeItOpens() throws Exception {
        move(1004, image("DCIM/Camera", "a.jpg"));
        // A sticky post is kept and delivered when a subscriber registers later, here when the
        // photo tab opens.
        EventBus.getDefault().postSticky(1004);
        // Clearing the log means only entries made while the tab opens and handles the event are
        // checked.
        ShadowLog.clear();
        GridView folders = tab(1);
        assertEquals("Camera 1", shown(folders, 0));
        // No subscriber failed on the event.
        assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty());
    }

    @Test
    public void vaultFolderEditModeMovesOutAndDeletesPhotos() throws Exception {
        File kept = image("DCIM/Camera", "a.jpg");
        File restored = image("DCIM/Camera", "b.jpg");
        File deleted = image("DCIM/Camera", "c.jpg");
        byte[] content = bytes(restored);
        // All three start in the vault, in one Camera folder counted as 3.
        move(1004, kept, restored, deleted);
        GridView folders = tab(1);
        assertEquals("Camera 3", shown(folders, 0));

        folders.performItemClick(cell(folders, 0), 0, 0);
        VaultPicAppActivity vault = next(VaultPicAppActivity.class);
        edit(vault);
        GridView grid = vault.findViewById(R.id.grid_pic);
        cell(grid, 0);
        // Kept and restored are picked ("Camera   2"), then kept is dropped ("Camera   1"), so
        // only restored is moved out.
        grid.findViewWithTag(inVault(kept, false).getPath()).performClick();
        grid.findViewWithTag(inVault(restored, false).getPath()).performClick();
        assertEquals("Camera   2", title(vault));
        grid.findViewWithTag(inVault(kept, false).getPath()).performClick();
        assertEquals("Camera   1", title(vault));
        // In a vault folder the lock button moves files back out to their original paths.
        vault.findViewById(R.id.pic_lock_outline).performClick();
        confirm();
        finishMove(next(NewMoveFileActivity.class));
        assertArrayEquals(content, bytes(restored));
        assertFalse(inVault(restored, false).exists());
        // Moving out removes the file's row, found here by its original path.
        assertNull(photoRows().queryBuilder().where(SingleImageModelDao.Properties.path.eq(restored.getPath())).unique());

        // Here the count drops to 2 only after the main screen is resumed.
        backToMain();
        assertEquals("Camera 2", shown(folders, 0));
        folders.performItemClick(cell(folders, 0), 0, 0);
        vault = next(VaultPicAppActivity.class);
        edit(vault);
        grid = vault.findViewById(R.id.grid_pic);
        cell(grid, 0);
        grid.findViewWithTag(inVault(deleted, false).getPath()).performClick();
        vault.findViewById(R.id.pic_delete).performClick();
        confirm();
        // The screen closes once the deletion is done.
        waitFor(vault::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // Only kept's row remains, and both copies of deleted are gone.
        assertEquals(1, photoRows().count());
        assertFalse(inVault(deleted, false).exists());
        assertFalse(deleted.exists());
        assertTrue(vault.isFinishing());
        assertEquals(kept.getPath(), photoRows().loadAll().get(0).path);
        assertTrue(inVault(kept, false).exists());
    }

    @Test
    public void fullScreenPhotoRestoresAndDeletes() throws Exception {
        File restored = image("DCIM/Camera", "a.jpg");
        File deleted = image("DCIM/Camera", "b.jpg");
        byte[] content = bytes(restored);
        move(1004, restored, deleted);
        GridView folders = tab(1);
        folders.performItemClick(cell(folders, 0), 0, 0);
        VaultPicAppActivity vault = next(VaultPicAppActivity.class);
        GridView grid = vault.findViewById(R.id.grid_pic);
        // Tapping a cell's image outside edit mode opens the full-screen viewer at that cell's
        // position.
        cell(grid, 1).findViewById(R.id.iv_content).performClick();

        // Peeked before next(...) so the intent can be checked and later handed back with the
        // result.
        Intent opened = shadowOf(app).peekNextStartedActivity();
        // Position 1 of a two-item list, so the viewer opens on b.jpg, as its title shows.
        assertEquals(1, opened.getIntExtra("extra_current_pic", -1));
        assertEquals(2, ((List<?>) opened.getSerializableExtra("extra_data")).size());
        PickBigImagesActivity big = next(PickBigImagesActivity.class);
        assertEquals("b.jpg", ((Toolbar) big.findViewById(R.id.pic_big_toolbar)).getTitle());
        // In full screen, delete acts without a confirmation and removes the vault copy, the
        // original and the row.
        big.findViewById(R.id.pic_vault_delete).performClick();
        assertFalse(inVault(deleted, false).exists());
        assertFalse(deleted.exists());
        assertEquals(1, photoRows().count());
        // Back in the folder, only the photo left shows.
        big.onBackPressed();
        // Robolectric does not return results between activities, so the viewer's result code is
        // delivered to the folder by hand.
        shadowOf(vault).receiveResult(opened, shadowOf(big).getResultCode(), null);
        assertEquals(1, grid.getAdapter().getCount());
        // Cells are tagged with the vault path, so this checks that the remaining cell is the
        // restored file.
        assertEquals(inVault(restored, false).getPath(), cell(grid, 0).findViewById(R.id.iv_content).getTag());

        cell(grid, 0).findViewById(R.id.iv_content).performClick();
        opened = shadowOf(app).peekNextStartedActivity();
        big = next(PickBigImagesActivity.class);
        // In full screen the lock button moves the file back out, again without confirming.
        big.findViewById(R.id.pic_vault_lock_outline).performClick();
        assertArrayEquals(content, bytes(restored));
        assertFalse(inVault(restored, false).exists());
        assertEquals(0, photoRows().count());
        // Result code 3 is what the folder receives after this move, and passing it back below
        // closes the emptied folder.
        assertEquals(3, shadowOf(big).getResultCode());
        assertTrue(big.isFinishing());
        // The folder is empty: its screen closes onto the vault tab.
        shadowOf(vault).receiveResult(opened, 3, null);
        assertTrue(vault.isFinishing());
    }

    @Test
    public void hideVideoFromAlbumThroughPickerIntoVault() throws Exception {
        File picked = video("Movies/Clips", "v1.mp4");
        File other = video("Movies/Clips", "v2.mp4");
        byte[] content = bytes(picked);
        GridView folders = tab(2);
        ((View) folders.getParent()).findViewById(R.id.video_fab).performClick();
        // The video fab opens the video album screen, the counterpart of the photo flow above.
        AlbumVideoAcivity album = next(AlbumVideoAcivity.class);
        GridView albums = album.findViewById(R.id.gv_video);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        assertEquals("Clips 2", shown(albums, 0));
        albums.performItemClick(cell(albums, 0), 0, 0);

        VideoAppAcivity picker = next(VideoAppAcivity.class);
        picker.findViewById(R.id.pic_lock_outline).performClick();
        // The video picker shows a fixed English message rather than the photo picker's string
        // resource.
        assertEquals("Please choose at least one", ShadowToast.getTextOfLatestToast());
        GridView grid = picker.findViewById(R.id.grid_pic);
        // One, then all, then that one dropped again.
        cell(grid, 1).findViewById(R.id.iv_content).performClick();
        // Cell 1 is picked, select-all adds cell 0, and the second click drops cell 1, so only
        // picked moves.
        picker.findViewById(R.id.pic_circle_all).performClick();
        cell(grid, 1).findViewById(R.id.iv_content).performClick();
        // No confirm() here: locking in the video picker goes straight to the move screen.
        picker.findViewById(R.id.pic_lock_outline).performClick();
        finishMove(next(NewMoveFileActivity.class));

        File hidden = inVault(picked, true);
        assertArrayEquals(content, bytes(hidden));
        assertFalse(picked.exists());
        assertTrue(other.exists());
        List<SingleVideoModel> rows = videoRows().loadAll();
        assertEquals(1, rows.size());
        assertEquals(picked.getPath(), rows.get(0).path);
        assertEquals(hidden.getPath(), rows.get(0).vaultVideo);
        // Unlike photos, a video row keeps its vault path in vaultVideo and a separate thumbnail
        // file in uriThumb.
        assertEquals(thumbnail(picked.getName()).getPath(), rows.get(0).uriThumb);
        backToMain();
        // The video tab's count updates after the resume, so the test polls.
        waitFor(() -> folders.getAdapter().getCount() == 1);
        assertEquals("Clips 1", shown(folders, 0));
    }

    @Test
    public void vaultVideoFolderMovesOutAndDeletesVideos() throws Exception {
        File restored = video("Movies/Clips", "v1.mp4");
        File deleted = video("Movies/Clips", "v2.mp4");
        byte[] content = bytes(restored);
        // Videos are moved in with code 1002, photos with 1004.
        move(1002, restored, deleted);
        GridView folders = tab(2);
        assertEquals("Clips 2", shown(folders, 0));

        folders.performItemClick(cell(folders, 0), 0, 0);
        VaultVideoAppActivity vault = next(VaultVideoAppActivity.class);
        edit(vault);
        GridView grid = vault.findViewById(R.id.grid_pic);
        // Cell 0 is asserted to be restored: its bytes come back, and one row, for deleted,
        // remains.
        cell(grid, 0).findViewById(R.id.iv_content).performClick();
        vault.findViewById(R.id.pic_lock_outline).performClick();
        confirm();
        finishMove(next(NewMoveFileActivity.class));
        assertArrayEquals(content, bytes(restored));
        assertFalse(inVault(restored, true).exists());
        assertEquals(1, videoRows().count());
        // The tab refreshed on the move's event.
        assertEquals("Clips 1", shown(folders, 0));

        folders.performItemClick(cell(folders, 0), 0, 0);
        vault = next(VaultVideoAppActivity.class);
        edit(vault);
        grid = vault.findViewById(R.id.grid_pic);
        cell(grid, 0).findViewById(R.id.iv_content).performClick();
        vault.findViewById(R.id.pic_delete).performClick();
        confirm();
        // Asserted right after confirm, with no wait, unlike the photo folder's deletion.
        assertEquals(0, videoRows().count());
        assertFalse(inVault(deleted, true).exists());
        assertFalse(deleted.exists());
        // The folder is now empty, so its screen closes.
        assertTrue(vault.isFinishing());
    }

    @Test
    public void videoAlbumsReloadOnTheMainThreadCloseTheirCursorsAndCloseOnACancelledRequest() throws Exception {
        // Reset so earlier tests' cursors and a leftover hold latch do not stall or skew this
        // test's reads.
        HeldMedia.cursors.clear();
        HeldMedia.hold = null;
        Robolectric.setupContentProvider(HeldMedia.class, MediaStore.AUTHORITY);
        video("Movies/Clips", "v1.mp4");
        AlbumVideoAcivity album = Robolectric.buildActivity(AlbumVideoAcivity.class).setup().get();
        GridView albums = album.findViewById(R.id.gv_video);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);

        video("Movies/Other", "v2.mp4");
        // The new Movies/Other video is only picked up by the reload this post triggers.
        EventBus.getDefault().post(1002);
        // Polls for up to 500 rounds of 10 ms for the handler's message 1, which signals that the
        // reload has read its data.
        for (int i = 0; i < 500 && !album.handler.hasMessages(1); i++) {
            Thread.sleep(10);
        }
        // The reload is loaded, not yet shown: the grid's adapter still holds what the grid shows.
        assertTrue(album.handler.hasMessages(1));
        // While message 1 is still queued, the adapter still reports the count the grid shows, so
        // the reload has not changed the grid's data yet.
        assertEquals(albums.getCount(), albums.getAdapter().getCount());
        waitFor(() -> albums.getAdapter().getCount() == 2);
        assertEquals("Other 1", shown(albums, 1));
        // The first load and the reload together made five queries through the store, and every
        // one of them has been closed.
        assertEquals(5, HeldMedia.cursors.size());
        for (Cursor cursor : HeldMedia.cursors) {
            assertTrue(cursor.isClosed());
        }

        // The same empty-array answer closes the video album screen too.
        album.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(album.isFinishing());
    }
}
