package com.quamevo.applockone.module.move;

import android.view.KeyEvent;

import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.R;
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
        final List<Integer> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(Integer code) {
            posted.add(code);
        }
    }

    @Test
    public void eachBranchMovesToItsFolderKeepsItsRowsAndPostsItsCode() throws Exception {
        Codes codes = new Codes();
        EventBus.getDefault().register(codes);
        File photo = image("DCIM/Camera", "a.jpg");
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
        assertEquals(hidden.getPath(), images.get(0).uriThumb);
        assertEquals(0, images.get(0).imageId);
        assertTrue(images.get(0).date >= start);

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
        NewMoveFileActivity mover = startMove(1004);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mover.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(mover.getString(R.string.file_move_waitMoment), ShadowToast.getTextOfLatestToast());
        assertFalse(mover.isFinishing());
        finishMove(mover);
        mover.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(mover.isFinishing());
    }
}
