/*
 * Tests NewMoveFileActivity for all four move types (1004 photo into the vault, 1003 photo out,
 * 1002 video in, 1001 video out). Each case checks the file bytes, the database rows and the codes
 * posted on EventBus. Further cases cover name clashes, a missing target folder, the back key
 * during a move, a done message arriving after the screen is gone, and how the list adapter reuses
 * row views. All cases rely on VaultTestBase to start the move and wait for it to finish.
 */
package com.quamevo.applockone.module.move;

import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.bean.SingleImageModel;
import com.quamevo.applockone.bean.SingleVideoModel;
import com.quamevo.applockone.module.main.VaultTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewMoveFileActivityTest extends VaultTestBase {

    /** Collects the codes the move screen posts on the EventBus. */
    public static class Codes {
        /**
         * Codes are kept in the order they arrive, so the final list also checks the order of the
         * moves.
         */
        final List<Integer> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(Integer code) {
            posted.add(code);
        }
    }

    @Test
    public void eachBranchMovesToItsFolderKeepsItsRowsAndPostsItsCode() throws Exception {
        Codes codes = new Codes();
        // Registering before the first move catches the code that move posts.
        EventBus.getDefault().register(codes);
        File photo = image("DCIM/Camera", "a.jpg");
        // This file is never created. The move must still finish and leave exactly one row, for
        // a.jpg.
        File missing = new File(storage, "DCIM/Camera/gone.jpg");
        byte[] photoBytes = bytes(photo);
        long start = System.currentTimeMillis();

        move(1004, photo, missing);
        File hidden = new File(LockApplication.photoDir, "a.jpg");
        assertArrayEquals(photoBytes, bytes(hidden));
        assertFalse(photo.exists());
        List<SingleImageModel> images = photoRows().loadAll();
        assertEquals(1, images.size());
        assertEquals(photo.getPath(), images.get(0).path);
        // For a photo moved in, uriThumb holds the vault path and imageId is 0.
        assertEquals(hidden.getPath(), images.get(0).uriThumb);
        assertEquals(0, images.get(0).imageId);
        // The row's date is in milliseconds and is taken during the move, so it cannot be earlier
        // than start.
        assertTrue(images.get(0).date >= start);

        // Moving back out restores the original path and deletes both the vault copy and its row.
        move(1003, photo);
        assertArrayEquals(photoBytes, bytes(photo));
        assertFalse(hidden.exists());
        assertEquals(0, photoRows().count());

        File clip = video("Movies", "v.mp4");
        byte[] clipBytes = bytes(clip);
        move(1002, clip);
        File vaulted = new File(LockApplication.videoDir, "v.mp4");
        assertArrayEquals(clipBytes, bytes(vaulted));
        assertFalse(clip.exists());
        List<SingleVideoModel> videos = videoRows().loadAll();
        assertEquals(1, videos.size());
        assertEquals(clip.getPath(), videos.get(0).path);
        assertEquals(vaulted.getPath(), videos.get(0).vaultVideo);
        // This is the same thumbnail file that video() registered, because thumbnail() reuses an
        // existing file.
        assertEquals(thumbnail("v.mp4").getPath(), videos.get(0).uriThumb);
        assertTrue(videos.get(0).date >= start);

        move(1001, clip);
        assertArrayEquals(clipBytes, bytes(clip));
        assertFalse(vaulted.exists());
        assertEquals(0, videoRows().count());
        assertEquals(Arrays.asList(1004, 1003, 1002, 1001), codes.posted);
    }

    @Test
    public void backWaitsUntilTheMoveIsDone() throws Exception {
        // With no files the move is still running when startMove returns, because its completion
        // needs the looper to run.
        NewMoveFileActivity mover = startMove(1004);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mover.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(mover.getString(R.string.file_move_waitMoment), ShadowToast.getTextOfLatestToast());
        assertFalse(mover.isFinishing());
        finishMove(mover);
        mover.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(mover.isFinishing());
    }

    @Test
    public void noFileIsLostToATakenVaultNameOrAGoneFolder() throws Exception {
        File first = image("DCIM/Camera", "x.jpg");
        File second = image("Pictures", "x.jpg");
        byte[] photoBytes = bytes(first);
        // Both photos map to the same vault name, x.jpg. The first moves in and the second stays
        // where it is, so no file is overwritten and only one row is written.
        move(1004, first, second);
        assertArrayEquals(photoBytes, bytes(new File(LockApplication.photoDir, "x.jpg")));
        assertTrue(second.exists());
        assertEquals(1, photoRows().count());

        File clip = video("Movies/A", "v.mp4");
        File other = video("Movies/B", "v.mp4");
        byte[] clipBytes = bytes(clip);
        move(1002, clip);
        // The second v.mp4 clashes with the first in the video vault, so it stays on the storage.
        move(1002, other);
        assertTrue(other.exists());
        assertEquals(1, videoRows().count());
        // Its folder, emptied by the move in, was removed.
        assertTrue(clip.getParentFile().delete());
        move(1001, clip);
        assertArrayEquals(clipBytes, bytes(clip));
    }

    @Test
    public void doneMessageForAGoneScreenStillEndsTheMove() throws Exception {
        Codes codes = new Codes();
        EventBus.getDefault().register(codes);
        NewMoveFileActivity mover = startMove(1002);
        // The screen the weak reference pointed at was collected.
        new NewMoveFileActivity.MoveHandler(null).handleMessage(Message.obtain());
        assertEquals(Arrays.asList(1002), codes.posted);
        mover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mover.isFinishing());
    }

    @Test
    public void finishedRowNoLongerReadsMoving() {
        // The two rows differ only in their index, path, name and sixth argument. The second must
        // read "Done".
        List<FileInfo> files = Arrays.asList(new FileInfo(0, "/a.jpg", "a.jpg", 0, 0, 0, null, 0, 0, null, 1004),
                new FileInfo(1, "/b.jpg", "b.jpg", 0, 0, 1, null, 0, 0, null, 1004));
        FileListAdapter adapter = new FileListAdapter(app, files);
        ListView list = new ListView(app);
        // Row 0's view is passed back in to be reused for row 1, so the state text must be
        // replaced rather than left over from row 0.
        TextView state = adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.txt_item_finished_state);
        assertEquals("Done", state.getText().toString());
    }
}
