/*
 * Exercises LockInfoManager against the application's shared database session: rows written
 * directly through CommLockInfoDao are read and changed by the manager, and counts queried through
 * the same dao confirm that each flag change touched only one row. A second test feeds saveHistory
 * ten installed apps plus one repeat and checks the recent list built from them.
 */
package com.quamevo.applockone.lockdata;

import android.content.pm.PackageManager;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.CommLockInfoDao;
import com.quamevo.applockone.bean.InfoRecord;
import com.quamevo.applockone.service.AppInventory;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LockInfoManagerTest extends AppTestBase {
    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";
    private LockInfoManager lockInfoManager;

    @Before
    public void setUp() {
        lockInfoManager = new LockInfoManager(app);
    }

    @Test
    public void lockFlagsAndSearchGoThroughTheApplicationSession() {
        CommLockInfoDao dao = LockApplication.getDaoSession().getCommLockInfoDao();
        // The loop variable hides the inherited app field; inside the loop it is a package name
        // and label pair.
        for (String[] app : new String[][]{{MAPS, "Maps"}, {NOTES, "Notes"}}) {
            CommLockInfo info = new CommLockInfo(app[0], false, false);
            info.setAppName(app[1]);
            dao.insert(info);
        }

        lockInfoManager.lockApp(MAPS);
        assertTrue(lockInfoManager.isLocked(MAPS));
        assertFalse(lockInfoManager.isLocked(NOTES));
        // A package with no row reads as unlocked rather than failing.
        assertFalse(lockInfoManager.isLocked("com.example.none"));
        // Counting the locked rows proves lockApp changed only the MAPS row.
        assertEquals(1, dao.queryBuilder().where(CommLockInfoDao.Properties.isLocked.eq(true)).count());
        lockInfoManager.unlockApp(MAPS);
        assertFalse(lockInfoManager.isLocked(MAPS));

        // setSetUnLock writes the setUnLock flag only.
        lockInfoManager.setSetUnLock(NOTES, true);
        assertTrue(lockInfoManager.isSetUnLock(NOTES));
        assertFalse(lockInfoManager.isLocked(NOTES));
        assertFalse(lockInfoManager.isSetUnLock(MAPS));
        assertFalse(lockInfoManager.isSetUnLock("com.example.none"));
        assertEquals(1, dao.queryBuilder().where(CommLockInfoDao.Properties.isSetUnLock.eq(true)).count());

        List<String> found = new ArrayList<>();
        // The upper-case query MAP finds the row named Maps, so the match ignores case; the empty
        // query below matches both rows.
        for (CommLockInfo info : lockInfoManager.searchLockInfos("MAP")) {
            found.add(info.getPackageName());
        }
        assertEquals(Arrays.asList(MAPS), found);
        assertEquals(2, lockInfoManager.searchLockInfos("").size());
    }

    @Test
    public void historyKeepsTheLatestUseOfEachAppNewestFirstUpToNine() throws Exception {
        // Ten apps, app0 to app9, used at times 100 to 109; each is installed first, because
        // saving history for a package that is not installed throws NameNotFoundException.
        for (int i = 0; i < 10; i++) {
            AppInventory.install("com.example.app" + i, "App " + i);
            lockInfoManager.saveHistory("com.example.app" + i, 100 + i);
        }
        // A second use of app0 at 500 replaces its earlier entry instead of adding another, and
        // moves it to the front.
        lockInfoManager.saveHistory("com.example.app0", 500);
        try {
            lockInfoManager.saveHistory("com.example.none", 600);
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
        }

        List<String> recent = new ArrayList<>();
        for (InfoRecord record : lockInfoManager.getRecentHistory()) {
            recent.add(record.getName() + " " + record.getNote() + " " + record.getTimeStamp());
        }
        // Newest first: app0 at 500, then app9 down to app2. That is nine entries, so app1, the
        // oldest left at 101, drops out; the note holds the label and the name holds the package.
        assertEquals(Arrays.asList("com.example.app0 App 0 500", "com.example.app9 App 9 109",
                "com.example.app8 App 8 108", "com.example.app7 App 7 107", "com.example.app6 App 6 106",
                "com.example.app5 App 5 105", "com.example.app4 App 4 104", "com.example.app3 App 3 103",
                "com.example.app2 App 2 102"), recent);
    }
}
