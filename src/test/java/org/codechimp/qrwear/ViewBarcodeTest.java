/*
 * Drives the phone's item page: each test inserts a row through the item provider and opens the
 * page with that row's URI. It then waits through finishAsyncTasks for the background task that
 * renders the code, and checks the page. The other behaviours covered are deleting with
 * confirmation, sharing the code as a PNG served by CodeContentProvider, and sending the code to
 * the watch, where the watch's listener service opens it. The AsyncTask serial executor is shared
 * by all of this, so a queued marker or a blocking task can be used to decide when the page's task
 * runs.
 */
package org.codechimp.qrwear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.wearable.Wearable;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * View an item (toolbar, code page, note page; invalid data refuses share and send),
 * delete it, share it as a PNG and send it to the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBarcodeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void viewShowsTitleCodeAndNote() throws Exception {
        // The note page is a separate fragment, so its views are found through the fragment rather
        // than the activity.
        ViewBarcodeActivity activity = open(insert("Library", "QR", "LIB-7", "Floor 2"));
        assertEquals("Library", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageviewQRCode)).getDrawable()).getBitmap());
        Fragment note = null;
        // If more than one NoteFragment is attached, the last one found is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof NoteFragment) note = f;
        assertEquals("LIB-7", ((TextView) note.getView().findViewById(R.id.textviewData)).getText().toString());
        assertEquals("Floor 2", ((TextView) note.getView().findViewById(R.id.textviewNote)).getText().toString());

        // Letters can't be an EAN-13: the code page says so, and share and send refuse
        ViewBarcodeActivity invalid = open(insert("Shop", "EAN13 Barcode EU", "ABC", ""));
        String message = app.getString(R.string.invalid_barcode);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // For invalid data the image view still has a BitmapDrawable, but it holds no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) invalid.findViewById(R.id.imageviewQRCode)).getDrawable()).getBitmap());
        for (int menu : new int[]{R.id.menu_qr_share, R.id.menu_qr_towear}) {
            // The toast record is reset before each click, so a match can only come from that
            // click.
            ShadowToast.reset();
            shadowOf(invalid).clickMenuItem(menu);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(invalid).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // Left before the code page's task has run: the page is detached by then and stays quiet
        ShadowToast.reset();
        // The latch task occupies the serial executor, so the page's own task queues behind it and
        // cannot run until countDown. The 10-second wait only bounds how long the executor thread
        // can be held.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> hold.await(10, TimeUnit.SECONDS)));
        Intent intent = new Intent(app, ViewBarcodeActivity.class)
                .putExtra("vnd.android.cursor.item/item", insert("Shop", "EAN13 Barcode EU", "XYZ", ""));
        // The activity is destroyed while its task is still queued, so the task only runs after
        // the page has gone.
        Robolectric.buildActivity(ViewBarcodeActivity.class, intent).setup().pause().stop().destroy();
        hold.countDown();
        finishAsyncTasks();
        // The record was reset above, so null means the detached page raised no invalid-barcode
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksDeletesAndCloses() throws Exception {
        Uri uri = insert("Old", "QR", "OLD", "");
        ViewBarcodeActivity activity = open(uri);
        shadowOf(activity).clickMenuItem(R.id.menu_qr_delete);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_prompt_single), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Counting every row shows that the delete removed the item itself, since it was the only
        // one inserted.
        Cursor c = app.getContentResolver().query(ItemContentProvider.CONTENT_ITEMS_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(ItemWearSyncService.ACTION_DELETE_ITEM, delete.getAction());
        // The sync service is given the numeric id, which is taken from the URI's last path
        // segment, for example 1 from a URI ending in /1.
        assertEquals(Long.parseLong(uri.getLastPathSegment()), delete.getLongExtra("id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareGivesThePngOfTheCode() throws Exception {
        Uri uri = insert("Boarding", "Aztec", "FLIGHT 12", "");
        ViewBarcodeActivity activity = open(uri);
        shadowOf(activity).clickMenuItem(R.id.menu_qr_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri code = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is keyed by the item's id, not by its item URI.
        assertEquals(CodeContentProvider.constructUri(Long.parseLong(uri.getLastPathSegment())), code);

        byte[] head = new byte[8];
        InputStream in = app.getContentResolver().openInputStream(code);
        assertEquals(8, in.read(head));
        in.close();
        // These are the eight bytes of the PNG signature, so the stream is a real PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, head);
        Cursor c = app.getContentResolver().query(code, null, null, null, null);
        c.moveToFirst();
        assertEquals("Boarding", c.getString(c.getColumnIndex(MediaStore.MediaColumns.TITLE)));
        // The display name is the item's title with ".png" added, so "Boarding" becomes
        // "Boarding.png".
        assertEquals("Boarding.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        c.close();

        // An id with no item has neither a row nor a file
        Uri missing = CodeContentProvider.constructUri(Long.parseLong(uri.getLastPathSegment()) + 1);
        assertNull(app.getContentResolver().query(missing, null, null, null, null));
        assertThrows(FileNotFoundException.class, () -> app.getContentResolver().openInputStream(missing));
    }

    @Test
    public void sendToWatchOpensTheCodeThere() throws Exception {
        // A connected node lets the send succeed rather than report that no watch is reachable.
        Wearable.setNodeConnected(true);
        Uri uri = insert("Gym", "QR", "GYM-1", "Locker 4");
        ViewBarcodeActivity activity = open(uri);
        shadowOf(activity).clickMenuItem(R.id.menu_qr_towear);
        // Idling the main looper delivers the send's posted result, which raises the confirmation
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.to_wear_sent), ShadowToast.getTextOfLatestToast());

        // The data layer hands "/display" to the listener services; the watch's one opens the code
        Intent service;
        // The loop has no body: it discards started services until it reaches the watch's listener
        // service.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !WearListenerService.class.getName().equals(service.getComponent().getClassName())) {
        }
        // The service is run directly with flags 0 and start id 1, as Android would deliver the
        // start.
        Robolectric.buildService(WearListenerService.class, service).create().startCommand(0, 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("Gym", view.getStringExtra("title"));
        assertEquals("Locker 4", view.getStringExtra("note"));
        assertNotNull(view.getParcelableExtra("barcode_image"));
    }

    /**
     * No label_id is given, so these items have no label.
     */
    private Uri insert(String title, String type, String data, String note) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("type", type);
        values.put("data", data);
        values.put("note", note);
        return app.getContentResolver().insert(ItemContentProvider.CONTENT_ITEMS_URI, values);
    }

    // Opens the item as the list does and lets the code page's task finish
    private ViewBarcodeActivity open(Uri uri) throws Exception {
        // The item URI travels under the item MIME type as the extra key.
        Intent intent = new Intent(app, ViewBarcodeActivity.class).putExtra("vnd.android.cursor.item/item", uri);
        ViewBarcodeActivity activity = Robolectric.buildActivity(ViewBarcodeActivity.class, intent).setup().get();
        finishAsyncTasks();
        return activity;
    }

    // AsyncTasks run one after another on real threads: once a marker has run, so has the task
    static void finishAsyncTasks() throws Exception {
        // The marker does nothing itself; get returns only after every task queued before it has
        // run, and it throws after 10 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        // Idling afterwards runs the results those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
