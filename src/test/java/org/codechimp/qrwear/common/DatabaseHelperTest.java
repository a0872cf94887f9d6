/*
 * Builds a version 8 main.db by hand with raw SQLite, then opens it through the item content
 * provider so the app's own helper upgrades it. The test checks that the three old rows survive
 * with the newer columns filled in, and that the labels table accepts and returns a row
 * afterwards.
 */
package org.codechimp.qrwear.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * A version 8 database (items with title, type, data only; no labels) opened through the
     * provider upgrades to 13, keeping its rows and backfilling icons; labels then work.
     */
    @Test
    public void version8DatabaseUpgrades() {
        Application app = RuntimeEnvironment.getApplication();
        // The databases folder may not exist yet in a fresh Robolectric sandbox, and
        // openOrCreateDatabase needs it before it can create the file.
        app.getDatabasePath("main.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("main.db"), null);
        old.execSQL("create table item(_id integer primary key autoincrement, title text not null,"
                + " type text not null, data text not null)");
        String[][] rows = {{"Card", "Contact vCard", "BEGIN:VCARD"}, {"Shop", "EAN13 Barcode EU", "590123412345"},
                {"Memo", "Text", "hello"}};
        for (String[] row : rows)
            old.execSQL("insert into item(title, type, data) values(?, ?, ?)", row);
        // The user version is what SQLiteOpenHelper compares against its own, so 8 makes it run
        // the upgrade steps rather than create a fresh schema; closing releases the file before
        // the provider opens it.
        old.setVersion(8);
        old.close();

        Cursor c = app.getContentResolver().query(ItemContentProvider.CONTENT_ITEMS_URI,
                new String[]{"title", "icon", "starred", "label_id", "note"}, null, null, "_id");
        // Icons are expected to follow each row's type: the vCard row gets contact, the EAN13 row
        // barcode and the Text row text.
        String[] icons = {"contact", "barcode", "text"};
        assertEquals(3, c.getCount());
        for (int i = 0; c.moveToNext(); i++) {
            Item item = Item.fromCursor(c);
            assertEquals(rows[i][0], item.itemTitle);
            assertEquals(icons[i], item.itemIcon);
            // Columns the upgrade adds must read as 0 for starred and label_id and as an empty
            // string for note, not null.
            assertEquals(0, item.itemStarred);
            assertEquals(0, item.itemLabelId);
            assertEquals("", item.itemNote);
        }
        c.close();

        ContentValues label = new ContentValues();
        label.put("label", "Shops");
        app.getContentResolver().insert(ItemContentProvider.CONTENT_LABELS_URI, label);
        Cursor labels = app.getContentResolver().query(ItemContentProvider.CONTENT_LABELS_URI,
                new String[]{"_id", "label"}, null, null, null);
        assertEquals(1, labels.getCount());
        labels.close();
    }
}
