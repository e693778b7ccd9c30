/*
 * Checks the PrefsHelper singleton. Getters for a key that is not set return false, 0, an empty
 * string or the default that is passed in. Values written with put come back as the same boolean
 * and int.
 */
package com.quamevo.applockone.utils;

import com.quamevo.applockone.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrefsHelperTest extends AppTestBase {
    @Test
    public void gettersFallBackToDefaultsAndPutKeepsBooleansAndInts() {
        PrefsHelper prefs = PrefsHelper.getInstance();
        assertFalse(prefs.getBoolean("unset"));
        assertTrue(prefs.getBoolean("unset", true));
        assertEquals(0, prefs.getInt("unset"));
        assertEquals("", prefs.getString("unset"));
        assertEquals("x", prefs.getString("unset", "x"));
        assertEquals(7L, prefs.getLong("unset", 7L));

        prefs.put("app_lock_state", true);
        prefs.put("lock_one_type", 1);
        assertTrue(prefs.getBoolean("app_lock_state", false));
        assertEquals(1, prefs.getInt("lock_one_type"));
    }
}
