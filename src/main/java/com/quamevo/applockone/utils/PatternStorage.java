/*
 * Saves the unlock pattern as a digit string in a private SharedPreferences file. A drawn pattern
 * is checked by encoding it the same way and comparing the strings, and parsePattern turns a
 * string back into cells.
 */
package com.quamevo.applockone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevo.applockone.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unlock pattern in the app's private storage. Its string form has one digit per cell,
 * row * 3 + column, in drawing order (the top row left to right is "012").
 */
public class PatternStorage {
    private static final String KEY_PATTERN = "pattern";

    private final SharedPreferences store;

    public PatternStorage(Context context) {
        store = context.getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
    }

    public void savePattern(List<LockPatternView.PatternCell> pattern) {
        // apply writes to disk later, but the in-memory value is visible to verifyPattern at once.
        store.edit().putString(KEY_PATTERN, patternToString(pattern)).apply();
    }

    /**
     * True when a pattern is stored and the given one is the same.
     */
    public boolean verifyPattern(List<LockPatternView.PatternCell> pattern) {
        String saved = store.getString(KEY_PATTERN, null);
        // When nothing is saved yet, no pattern matches, not even an empty one.
        return saved != null && saved.equals(patternToString(pattern));
    }

    public static List<LockPatternView.PatternCell> parsePattern(String string) {
        List<LockPatternView.PatternCell> pattern = new ArrayList<>(string.length());
        for (int i = 0; i < string.length(); i++) {
            // E.g. '5' gives 5, the cell at row 1, column 2.
            int index = string.charAt(i) - '0';
            pattern.add(LockPatternView.PatternCell.of(index / 3, index % 3));
        }
        return pattern;
    }

    private static String patternToString(List<LockPatternView.PatternCell> pattern) {
        StringBuilder builder = new StringBuilder(pattern.size());
        for (LockPatternView.PatternCell cell : pattern) {
            // The code stays one digit per cell only while rows and columns stay within 0 to 2.
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }
}
