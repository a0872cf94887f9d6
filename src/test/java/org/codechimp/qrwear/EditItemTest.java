/*
 * Drives EditActivity end to end under Robolectric. Activities are built from the intents that
 * taps and menu items queue, and the form is filled in or checked. Saving is triggered through the
 * menu, and results are read back from the item provider and from the queue of started services.
 * The list's background loader is waited on by polling in loaded.
 */
package org.codechimp.qrwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EditActivity: add an item from MainActivity's add button, and edit one from the
 * list's selection mode and from ViewBarcodeActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EditItemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addFromMainActivity() throws Exception {
        // Label rows go straight into the provider; the last segment of the returned URI is the id
        // the saved item is expected to carry.
        Uri label = insertLabel("Travel");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_add).performClick();
        // Robolectric records started activities instead of launching them, so the next activity
        // is built by hand from this intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editTitle)).setText("Ferry pass");
        ((Spinner) edit.findViewById(R.id.spinnerType)).setSelection(8); // Aztec
        ((EditText) edit.findViewById(R.id.editData)).setText("FERRY-1");
        ((EditText) edit.findViewById(R.id.editNote)).setText("Deck 3");
        ((Spinner) edit.findViewById(R.id.spinnerLabel)).setSelection(1);
        // The icon button opens the chooser; a grid cell picks the ferry icon
        edit.findViewById(R.id.buttonIcon).performClick();
        // Idling the main looper lets the chooser's dialog fragment be added before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        IconChooserDialog chooser = (IconChooserDialog) edit.getSupportFragmentManager().findFragmentByTag("ICON_SELECTOR");
        GridView grid = ((MaterialDialog) chooser.getDialog()).getCustomView().findViewById(R.id.gridViewIcons);
        // getView builds the cell at position 29, and its click acts as the tap on the ferry icon.
        grid.getAdapter().getView(29, null, grid).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // Finishing after the save shows that the form was accepted.
        assertTrue(edit.isFinishing());

        Cursor c = app.getContentResolver().query(ItemContentProvider.CONTENT_ITEMS_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // All six columns are joined with | into one string, so a single assertion shows every
        // mismatching field. label_id is expected to be the Travel row's id, picked at spinner
        // position 1.
        assertEquals("Ferry pass|Aztec|FERRY-1|Deck 3|ferry|" + label.getLastPathSegment(),
                c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("type")) + "|"
                        + c.getString(c.getColumnIndex("data")) + "|" + c.getString(c.getColumnIndex("note")) + "|"
                        + c.getString(c.getColumnIndex("icon")) + "|" + c.getLong(c.getColumnIndex("label_id")));
        String itemUri = ItemContentProvider.constructItemUri(c.getLong(c.getColumnIndex("_id"))).toString();
        c.close();

        // Saving must also start the wear sync service for the new item's URI.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ItemWearSyncService.ACTION_SYNC_ITEM, sync.getAction());
        assertEquals(itemUri, sync.getStringExtra("item_uri"));

        // Back in MainActivity the list shows the new item (plus its footer row)
        assertEquals(2, loaded(main).getAdapter().getItemCount());
    }

    @Test
    public void editFromListAndFromView() throws Exception {
        // Travel is inserted so the label spinner has a position 1; the item itself starts with
        // label_id 0.
        insertLabel("Travel");
        ContentValues values = new ContentValues();
        values.put("title", "Gym");
        values.put("type", "Code128 Barcode");
        values.put("data", "GYM42");
        values.put("note", "Locker 7");
        values.put("icon", "key");
        values.put("label_id", 0);
        Uri uri = app.getContentResolver().insert(ItemContentProvider.CONTENT_ITEMS_URI, values);

        // From the list's selection mode
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ItemListFragment list = (ItemListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // A long click starts the list's selection mode, and its edit action is then invoked
        // directly on the fragment.
        loaded(main).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        list.onActionItemClicked(list.actionMode, list.actionModeMenu.findItem(R.id.menu_edit));
        // Taking this intent off the queue now keeps it apart from the one the viewer will queue.
        Intent fromList = shadowOf(main).getNextStartedActivity();

        // From ViewBarcodeActivity's menu
        Intent view = new Intent(app, ViewBarcodeActivity.class).putExtra("vnd.android.cursor.item/item", uri);
        ViewBarcodeActivity viewer = Robolectric.buildActivity(ViewBarcodeActivity.class, view).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.menu_qr_edit);
        Intent fromView = shadowOf(viewer).getNextStartedActivity();

        // title tracks what the next EditActivity should load. The first pass saves Gym club, so
        // the second opens with that and saves Gym club club.
        String title = "Gym";
        for (Intent intent : new Intent[]{fromList, fromView}) {
            assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(uri, intent.getParcelableExtra("vnd.android.cursor.item/item"));
            EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
            EditText titleView = edit.findViewById(R.id.editTitle);
            Spinner labelView = edit.findViewById(R.id.spinnerLabel);
            assertEquals(title, titleView.getText().toString());
            assertEquals("Code128 Barcode", ((Spinner) edit.findViewById(R.id.spinnerType)).getSelectedItem());
            assertEquals("GYM42", ((EditText) edit.findViewById(R.id.editData)).getText().toString());
            assertEquals("Locker 7", ((EditText) edit.findViewById(R.id.editNote)).getText().toString());
            assertEquals("key", edit.findViewById(R.id.buttonIcon).getTag());
            // label_id 0 shows at spinner position 0; because the first save picked position 1,
            // the second pass expects 1.
            assertEquals(title.equals("Gym") ? 0 : 1, labelView.getSelectedItemPosition());

            title = title + " club";
            titleView.setText(title);
            labelView.setSelection(1);
            shadowOf(edit).clickMenuItem(R.id.menu_save);
            Intent sync = shadowOf(app).getNextStartedService();
            // Other services may be queued ahead of the sync; they are skipped until one with the
            // sync action comes up.
            while (sync != null && !ItemWearSyncService.ACTION_SYNC_ITEM.equals(sync.getAction()))
                sync = shadowOf(app).getNextStartedService();
            assertEquals(uri.toString(), sync.getStringExtra("item_uri"));
        }

        Cursor c = app.getContentResolver().query(uri, new String[]{"title", "label_id"}, null, null, null);
        c.moveToFirst();
        // Both saves landed on the same row, so the title carries both suffixes and the stored
        // label is 1.
        assertEquals("Gym club club", c.getString(0));
        assertEquals(1, c.getLong(1));
        c.close();
        // Every started service has already been consumed, so none may remain.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // The list's loader queries on a thread of its own: wait until the item row (and footer) show
    private static RecyclerView loaded(MainActivity main) throws InterruptedException {
        // Polls for at most 100 rounds of 20 ms, about 2 s. It returns even if the count never
        // reaches 2, leaving the caller's assertion to fail.
        RecyclerView list = main.findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /**
     * Returns the provider's URI for the new label row.
     */
    private Uri insertLabel(String name) {
        ContentValues label = new ContentValues();
        label.put("label", name);
        return app.getContentResolver().insert(ItemContentProvider.CONTENT_LABELS_URI, label);
    }
}
