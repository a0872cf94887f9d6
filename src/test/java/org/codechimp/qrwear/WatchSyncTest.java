package org.codechimp.qrwear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the phone sends reaches the watch through the data-layer stand-in,
 * which starts the manifest's listener services; the test runs what the code starts. Phone and
 * watch share this process, its database and its preferences, so where the watch's own copy must
 * differ from the phone's, the test sets it between the phone's send and the delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSyncTest {

    private static final Uri ITEMS = ItemContentProvider.CONTENT_ITEMS_URI;
    private static final Uri LABELS = ItemContentProvider.CONTENT_LABELS_URI;

    @Test
    public void phoneSyncsArriveOnTheWatch() throws Exception {
        ContentResolver cr = app().getContentResolver();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        Uri label = insert(LABELS, "label", "Cards");
        Uri item = insert(ITEMS, "title", "Alpha", "type", "QR", "data", "A1", "note", "gate 4",
                "icon", "card", "starred", 1, "label_id", id(label));
        prefs.edit().putBoolean("prefTapToRotate", true).putString("prefNotificationMethod", "f").commit();
        run(new Intent(LabelWearSyncService.ACTION_SYNC_LABEL, null, app(), LabelWearSyncService.class)
                .putExtra("label_uri", label.toString()));
        run(new Intent(ItemWearSyncService.ACTION_SYNC_ITEM, null, app(), ItemWearSyncService.class)
                .putExtra("item_uri", item.toString()));
        run(new Intent(SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS, null, app(), SettingsWearSyncService.class));
        // the watch has no label yet, an older copy of the item and no settings
        cr.delete(LABELS, null, null);
        cr.update(item, values("title", "old", "label_id", 0), null, null);
        prefs.edit().clear().commit();
        deliverToWatch();
        assertEquals("Cards", row(label, "label"));
        assertEquals("Alpha|QR|A1|gate 4|card|1|" + id(label),
                row(item, "title", "type", "data", "note", "icon", "starred", "label_id"));
        assertTrue(prefs.getBoolean("prefTapToRotate", false));
        assertEquals("f", prefs.getString("prefNotificationMethod", null));
        // keys the phone never set arrive with their defaults
        assertTrue(prefs.getBoolean("prefFullBrightness", false));
        assertTrue(prefs.contains("prefDimming") && !prefs.getBoolean("prefDimming", true));

        // deletes remove; SYNC_ALL removes what the phone no longer has (rows gone without a
        // delete message, as after a restore), here from the watch's copy set before delivery
        run(new Intent(LabelWearSyncService.ACTION_DELETE_LABEL, null, app(), LabelWearSyncService.class)
                .putExtra("id", id(label)));
        deliverToWatch();
        assertNull(row(label, "label"));
        cr.delete(item, null, null);
        run(new Intent(ItemWearSyncService.ACTION_SYNC_ALL_ITEMS, null, app(), ItemWearSyncService.class));
        insert(ITEMS, "_id", id(item), "title", "Alpha", "type", "QR", "data", "A1");
        deliverToWatch();
        assertNull(row(item, "title"));
    }

    @Test
    public void phoneMessagesOpenTheCodeOrNotify() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        Uri item = insert(ITEMS, "title", "Alpha", "type", "QR", "data", "A1", "note", "gate 4");
        send("/display", item.toString());
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("gate 4", page.getStringExtra("note"));
        assertNotNull(page.getParcelableExtra("barcode_image"));

        prefs.edit().putString("prefNotificationMethod", "f").putBoolean("prefNotificationVibrate", true).commit();
        send("/notification", item.toString());
        assertEquals("Alpha", shadowOf(app()).getNextStartedActivity().getStringExtra("title"));
        assertArrayEquals(new long[] { 0, 500 },
                shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        prefs.edit().putString("prefNotificationMethod", "c").commit();
        send("/notification", item.toString());
        assertNull(shadowOf(app()).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(WearListenerService.NOTIFICATION_ID).contentIntent)
                .getSavedIntent();
        assertEquals("Alpha", open.getStringExtra("title"));
        assertNotNull(open.getParcelableExtra("barcode_image"));

        // "-1" or an unknown item opens the error page
        String invalid = app().getString(R.string.code_invalid);
        String[][] messages = { { "/notification", "-1" }, { "/notification", "99" }, { "/display", "99" } };
        for (String[] message : messages) {
            send(message[0], ItemContentProvider.constructItemUri(Long.parseLong(message[1])).toString());
            Intent error = shadowOf(app()).getNextStartedActivity();
            assertEquals(invalid, error.getStringExtra("barcode_error"));
            assertFalse(error.hasExtra("barcode_image"));
        }
    }

    @Test
    public void upgradeRequestsAResyncThatThePhoneAnswers() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        settle();
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(SyncJobIntentService.class.getName(),
                shadowOf(scheduler).getPendingJob(SyncJobIntentService.JOB_ID).getService().getClassName());
        // the system runs the job: JobIntentService hands the work to onHandleWork
        Robolectric.buildService(SyncJobIntentService.class).create().get().onHandleWork(new Intent());
        run(next(MobileListenerService.class));
        assertEquals(SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS, next(SettingsWearSyncService.class).getAction());
        assertEquals(LabelWearSyncService.ACTION_SYNC_ALL_LABELS, next(LabelWearSyncService.class).getAction());
        assertEquals(ItemWearSyncService.ACTION_SYNC_ALL_ITEMS, next(ItemWearSyncService.class).getAction());
    }

    // Helpers, shared with WatchScreensTest.

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return values;
    }

    static Uri insert(Uri table, Object... pairs) {
        return app().getContentResolver().insert(table, values(pairs));
    }

    static long id(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** The row's columns joined with "|", or null without a row. */
    static String row(Uri uri, String... columns) {
        try (Cursor c = app().getContentResolver().query(uri, columns, null, null, null)) {
            if (!c.moveToFirst()) return null;
            StringBuilder s = new StringBuilder(c.getString(0));
            for (int i = 1; i < columns.length; i++) s.append('|').append(c.getString(i));
            return s.toString();
        }
    }

    /** Lets loaders, service worker threads and layout passes finish. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The next service started for that class; services started for others are passed over. */
    static Intent next(Class<? extends Service> service) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Runs a started service as Android would. */
    @SuppressWarnings("unchecked")
    static void run(Intent intent) throws Exception {
        Class<?> service = Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1);
        settle();
    }

    /** Runs every pending start of the watch's listener (events also go to the phone's). */
    static void deliverToWatch() throws Exception {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(WearListenerService.class.getName())) run(i);
        }
    }

    /** The phone side sends a message to the watch, then the watch's listener gets it. */
    static void send(String path, String text) throws Exception {
        GoogleApiClient client = new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();
        client.blockingConnect(2, TimeUnit.SECONDS);
        for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes()) {
            Wearable.MessageApi.sendMessage(client, node.getId(), path, text.getBytes());
        }
        deliverToWatch();
    }
}
