/*
 * Inserts rows A, B and C into both the items and labels tables. It then updates and deletes
 * through the first row's own URI, using a selection whose "or" also matches another row, and
 * checks that only that row changed.
 */
package org.codechimp.qrwear.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * On a single item or label URI the caller's selection only narrows that row: an "or" in it
     * reaches no other row, on update and delete alike.
     */
    @Test
    public void selectionOnARowUriStaysOnThatRow() {
        for (Uri table : new Uri[]{ItemContentProvider.CONTENT_ITEMS_URI, ItemContentProvider.CONTENT_LABELS_URI}) {
            String column = table == ItemContentProvider.CONTENT_ITEMS_URI ? "title" : "label";
            Uri first = null;
            for (String name : new String[]{"A", "B", "C"}) {
                ContentValues values = new ContentValues();
                values.put(column, name);
                // Item rows also get a type and data, since the items table needs them; a label
                // row takes the label alone.
                if (column.equals("title")) {
                    values.put("type", "QR");
                    values.put("data", name);
                }
                Uri row = resolver.insert(table, values);
                if (first == null) first = row;
            }
            String either = column + "=? or " + column + "=?";

            ContentValues renamed = new ContentValues();
            renamed.put(column, "Z");
            // The selection matches both A and B, yet a count of 1 shows only A, the URI's row,
            // was renamed to Z.
            assertEquals(1, resolver.update(first, renamed, either, new String[]{"A", "B"}));
            // The URI's row is now Z, so "Z or B" may delete it alone, leaving B and C in place.
            assertEquals(1, resolver.delete(first, either, new String[]{"Z", "B"}));

            // Sorted by the column, B comes first of the two rows left, which shows B survived
            // both calls and Z was removed.
            Cursor c = resolver.query(table, new String[]{column}, null, null, column);
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("B", c.getString(0));
            c.close();
        }
    }
}
