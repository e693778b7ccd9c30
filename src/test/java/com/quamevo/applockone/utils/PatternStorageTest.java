/*
 * Checks PatternStorage. parsePattern turns each digit d into the cell at row d / 3, column d % 3,
 * in drawing order; for example "0485" gives (0,0), (1,1), (2,2), (1,2). Nothing verifies before a
 * save. A saved pattern verifies through a fresh PatternStorage on the same context, while the
 * reversed order, a missing cell or an extra cell all fail.
 */
package com.quamevo.applockone.utils;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.widget.LockPatternView.PatternCell;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PatternStorageTest extends AppTestBase {

    @Test
    public void stringFormIsOneDigitPerCellInDrawingOrder() {
        assertEquals(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(1, 1), PatternCell.of(2, 2), PatternCell.of(1, 2)),
                PatternStorage.parsePattern("0485"));

        PatternStorage storage = new PatternStorage(app);
        assertFalse(storage.verifyPattern(PatternStorage.parsePattern("0485")));
        storage.savePattern(PatternStorage.parsePattern("0485"));
        assertTrue(new PatternStorage(app).verifyPattern(PatternStorage.parsePattern("0485")));
        assertFalse(storage.verifyPattern(PatternStorage.parsePattern("5840")));
        assertFalse(storage.verifyPattern(PatternStorage.parsePattern("048")));
        assertFalse(storage.verifyPattern(PatternStorage.parsePattern("04852")));
    }
}
