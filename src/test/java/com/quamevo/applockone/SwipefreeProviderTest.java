/*
 * Drives the favorites and whitelist content provider through the ContentResolver, as another app
 * would. The first test inserts, bulk inserts, queries by selection or by row id, and deletes,
 * while watching the change notifications; the second covers MIME types, id URIs, unknown tables
 * and batch rollback. Each test relies on a fresh database, since the first inserted row is
 * expected to get id 1.
 */
package com.quamevo.applockone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class SwipefreeProviderTest extends AppTestBase {
    private static final Uri FAVORITES = AppContract.Uris.favoritesUri;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = app.getContentResolver();
    }

    /**
     * Only the title varies between rows, so rows are told apart by item_title.
     */
    private static ContentValues favorite(String title) {
        ContentValues values = new ContentValues();
        values.put("item_title", title);
        values.put("item_intent", "#Intent;component=com.example/.Main;end");
        values.put("item_type", 1);
        return values;
    }

    /**
     * Returns the titles of the matching rows sorted by _id, which is insertion order, so callers
     * can compare whole lists.
     */
    private List<String> titles(Uri uri, String selection, String[] args) {
        List<String> titles = new ArrayList<>();
        Cursor c = resolver.query(uri, new String[]{"item_title"}, selection, args, "_id");
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    @Test
    public void favoritesAndWhitelistQueryInsertDeleteBulkInsert() {
        Uri mail = resolver.insert(FAVORITES, favorite("Mail"));
        // The returned URI is the table URI plus the new row id; the id 1 holds only because the
        // table starts empty.
        assertEquals(Uri.withAppendedPath(FAVORITES, "1"), mail);
        final List<Uri> changed = new ArrayList<>();
        // Registered after the single insert, so only the bulk insert's notifications are
        // recorded; the check below expects exactly one notification on the table URI for the
        // whole batch, not one per row.
        resolver.registerContentObserver(FAVORITES, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        assertEquals(2, resolver.bulkInsert(FAVORITES, new ContentValues[]{favorite("Maps"), favorite("Chat")}));
        assertEquals(Arrays.asList(FAVORITES), changed);
        assertEquals(Arrays.asList("Mail", "Maps", "Chat"), titles(FAVORITES, null, null));
        assertEquals(Arrays.asList("Maps"), titles(FAVORITES, "item_title=?", new String[]{"Maps"}));
        // A row URI with no selection returns that row only; Mail is id 1.
        assertEquals(Arrays.asList("Mail"), titles(mail, null, null));

        assertEquals(1, resolver.delete(FAVORITES, "item_title=?", new String[]{"Maps"}));
        assertEquals(1, resolver.delete(mail, null, null));
        // Deleting an already deleted id matches nothing and returns 0 rather than throwing.
        assertEquals(0, resolver.delete(mail, null, null));
        assertEquals(Arrays.asList("Chat"), titles(FAVORITES, null, null));

        ContentValues white = new ContentValues();
        white.put("item_intent", "#Intent;component=com.example/.Main;end");
        Uri row = resolver.insert(AppContract.Uris.whitelistUri, white);
        // Querying the row URI that insert returned, with a null projection, reads back that
        // whitelist row with all its columns.
        Cursor c = resolver.query(row, null, null, null, null);
        c.moveToFirst();
        assertEquals("#Intent;component=com.example/.Main;end", c.getString(c.getColumnIndexOrThrow("item_intent")));
        c.close();
    }

    @Test
    public void uriRulesTableIdAndUnknownTable() {
        assertEquals("vnd.android.cursor.dir/favorites", resolver.getType(FAVORITES));
        assertEquals("vnd.android.cursor.item/favorites", resolver.getType(Uri.withAppendedPath(FAVORITES, "3")));
        try {
            // An id URI combined with its own selection is refused with
            // UnsupportedOperationException rather than merging the two.
            resolver.query(Uri.withAppendedPath(FAVORITES, "3"), null, "item_type=1", null, null);
            fail("a selection on an id URI");
        } catch (UnsupportedOperationException expected) {
        }
        // Inserts go only to table URIs: a URI ending in an id, or with a further segment after
        // the id, is rejected with IllegalArgumentException.
        for (Uri bad : new Uri[]{Uri.withAppendedPath(FAVORITES, "3"), Uri.withAppendedPath(FAVORITES, "3/4")}) {
            try {
                resolver.insert(bad, favorite("Mail"));
                fail("insert into " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        Uri unknown = Uri.parse("content://com.quamevo.applockone.well.favorites/quicksswitch");
        // An insert into a table the provider does not have returns null, while a query of it
        // surfaces SQLiteException.
        assertNull(resolver.insert(unknown, favorite("Mail")));
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown table");
        } catch (SQLiteException expected) {
        }
        // a failing row rolls the whole batch back
        ContentValues broken = new ContentValues();
        broken.put("no_such_column", 1);
        // The count is 0, not 1, and the query that follows finds the table empty, so the valid
        // first row was not committed either.
        assertEquals(0, resolver.bulkInsert(FAVORITES, new ContentValues[]{favorite("Mail"), broken}));
        assertEquals(0, titles(FAVORITES, null, null).size());
    }
}
