/*
 * Checks the rows LoadAppListService keeps for launcher apps across two passes run through
 * AppInventory.sync. The first pass stores recommended packages as IdValue rows and one
 * CommLockInfo row per listed app. The second pass follows an uninstall and an install: it drops
 * the removed app, adds the new one and locks it because lock_add_app named it. rows() flattens
 * the table into strings ordered by id, so the asserted lists also fix the insertion order.
 */
package com.quamevo.applockone.service;

import android.content.Intent;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.LockApplication;
import com.quamevo.applockone.bean.CommLockInfo;
import com.quamevo.applockone.bean.CommLockInfoDao;
import com.quamevo.applockone.bean.IdValue;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.quamevo.applockone.service.AppInventory.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoadAppListServiceTest extends AppTestBase {

    /** Stored rows in table order, as "package basic title locked favourite". */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (CommLockInfo info : LockApplication.getDaoSession().getCommLockInfoDao().queryBuilder()
                .orderAsc(CommLockInfoDao.Properties.id).list()) {
            // Fields are joined by spaces, so "com.whatsapp 2 App false true" means basic group 2,
            // title App, unlocked and favourite.
            rows.add(info.getPackageName() + " " + info.getBasic() + " " + info.getTopTitle() + " "
                    + info.isLocked() + " " + info.isFaviterApp());
        }
        return rows;
    }

    @Test
    public void firstRunListsLauncherAppsThenLaterRunsFollowInstallsAndLockTheChosenApp() {
        // Two launcher activities, yet only one row results below.
        install("com.whatsapp", "WhatsApp", ".Main", ".Share");
        install("com.android.vending", "Zeta Store");
        install("com.example.notes", "notes");
        install("com.google.android.googlequicksearchbox", "Search");

        AppInventory.sync(new Intent());
        HashSet<String> recommended = new HashSet<>();
        for (IdValue idValue : LockApplication.getDaoSession().getIdValueDao().loadAll()) {
            recommended.add(idValue.getValue());
        }
        // Notes is left out of the recommended set, while the search app is recommended but still
        // gets no row.
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.android.vending",
                "com.google.android.googlequicksearchbox")), recommended);
        // One unlocked row per app (not this app nor the search app), Basic group first, then by
        // name ignoring case.
        assertEquals(Arrays.asList("com.android.vending 1 Basic false true",
                "com.example.notes 2 App false false",
                "com.whatsapp 2 App false true"), rows());

        AppInventory.uninstall("com.example.notes");
        install("com.example.maps", "Maps");
        // lock_add_app together with lock_add_app_name is the hand-off the package-added receiver
        // leaves for the service.
        PrefsHelper.getInstance().putBoolean("lock_add_app", true);
        PrefsHelper.getInstance().putString("lock_add_app_name", "com.example.maps");
        AppInventory.sync(new Intent());
        // The new app is appended after the existing rows rather than sorted in, and it is the
        // only locked row.
        assertEquals(Arrays.asList("com.android.vending 1 Basic false true",
                "com.whatsapp 2 App false true",
                "com.example.maps 2 App true false"), rows());
        // The service clears the flag after using it, so the hand-off is spent.
        assertFalse(PrefsHelper.getInstance().getBoolean("lock_add_app"));
    }
}
