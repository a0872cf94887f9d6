/*
 * Exercises the watch app's screens on a round layout, using shared helpers from WatchSyncTest to
 * insert rows, take and run started services, and settle pending work. The list tests cover the
 * empty state that asks the phone for a resync, the top list of items and labels, a label's list,
 * and the intents a row tap starts. The notice test toggles Wearable's connected flag to cover the
 * path where the phone app is missing; it restores the flag in finally. The code-page test builds
 * ItemViewActivity from bitmap extras and checks its layouts, rotation, brightness and scroll
 * hints under default and changed preferences. The order matters here, because the hints the first
 * visit shows decide what the second visit shows.
 */
package org.codechimp.qrwear;

import static org.codechimp.qrwear.WatchSyncTest.app;
import static org.codechimp.qrwear.WatchSyncTest.id;
import static org.codechimp.qrwear.WatchSyncTest.insert;
import static org.codechimp.qrwear.WatchSyncTest.next;
import static org.codechimp.qrwear.WatchSyncTest.run;
import static org.codechimp.qrwear.WatchSyncTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codechimp.qrwear.common.BarcodeUtils;
import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watch's screens, on a round watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h240dp-round-hdpi")
public class WatchScreensTest {

    @Test
    public void listShowsItemsThenLabelsAndAsksForResyncWhenEmpty() throws Exception {
        // A null intent builds the activity with Robolectric's default intent, as the launcher
        // would.
        ItemListActivity empty = start(ItemListActivity.class, null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());
        assertEquals(app().getString(R.string.no_items_watch), ((TextView) empty.findViewById(R.id.emptyView)).getText().toString());
        // With nothing stored, the list itself is gone rather than empty.
        assertEquals(View.GONE, empty.findViewById(R.id.itemList).getVisibility());
        // the resync request reaches the phone, which starts its three syncs
        Intent resync = next(SyncRequestService.class);
        assertEquals(SyncRequestService.ACTION_RESYNC, resync.getAction());
        // The resync is run on the watch side, and the message it sends reaches the phone's
        // listener, which then starts the settings, label and item syncs in that order.
        run(resync);
        run(next(MobileListenerService.class));
        next(SettingsWearSyncService.class);
        next(LabelWearSyncService.class);
        next(ItemWearSyncService.class);

        long cards = id(insert(ItemContentProvider.CONTENT_LABELS_URI, "label", "Cards"));
        // Alpha has no label and a note, so it appears at the top level and its page shows the
        // note.
        insert(ItemContentProvider.CONTENT_ITEMS_URI, "title", "Alpha", "type", "QR", "data", "A1", "note", "gate 4");
        // Bravo has letters as EAN-13 data, which cannot be encoded, and it is filed under
        // "Cards".
        insert(ItemContentProvider.CONTENT_ITEMS_URI, "title", "Bravo", "type", "EAN13 Barcode EU", "data", "letters",
                "label_id", cards);
        ItemListActivity top = start(ItemListActivity.class, null);
        RecyclerView list = top.findViewById(R.id.itemList);
        // The top level lists unlabelled items and then labels; Bravo shows only under its label.
        assertEquals(Arrays.asList("Alpha", "Cards"), titles(list));
        // the round screen's layout callback shrinks rows away from the centre
        assertTrue(Math.min(list.getChildAt(0).getScaleX(), list.getChildAt(1).getScaleX()) < 0.95f);

        list.getChildAt(1).performClick();
        // Tapping the label row starts another ItemListActivity, which is built from that very
        // intent.
        ItemListActivity labelled = start(ItemListActivity.class, shadowOf(top).getNextStartedActivity());
        RecyclerView labelList = labelled.findViewById(R.id.itemList);
        assertEquals(Arrays.asList("Bravo"), titles(labelList));
        // exactly one row is a list, not "empty"
        assertEquals(View.GONE, labelled.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.VISIBLE, labelList.getVisibility());

        // The test goes back to the first activity's list for the item tap.
        list.getChildAt(0).performClick();
        Intent page = shadowOf(top).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("gate 4", page.getStringExtra("note"));
        assertNotNull(page.getParcelableExtra("barcode_image"));
        // Invalid data leads to an error extra on the page intent instead of an image.
        labelList.getChildAt(0).performClick();
        assertEquals(app().getString(R.string.code_invalid),
                shadowOf(labelled).getNextStartedActivity().getStringExtra("barcode_error"));
    }

    @Test
    public void withoutThePhoneAppTheNoticeOpensTheStoreOnThePhone() throws Exception {
        Wearable.setNodeConnected(false);
        try {
            ItemListActivity list = start(ItemListActivity.class, null);
            // Without a reachable phone, the list finishes and opens the notice instead.
            assertTrue(list.isFinishing());
            Intent notice = shadowOf(list).getNextStartedActivity();
            assertEquals(PhoneAppNoticeActivity.class.getName(), notice.getComponent().getClassName());

            // while the phone can't be reached the store can't be asked: nothing changes
            PhoneAppNoticeActivity shown = start(PhoneAppNoticeActivity.class, notice);
            View button = shown.findViewById(R.id.open_on_phone_button);
            button.performClick();
            // A click while disconnected shows no progress.
            assertEquals(View.GONE, shown.findViewById(R.id.progress).getVisibility());
            Wearable.setNodeConnected(true);
            button.performClick();
            assertEquals(View.GONE, shown.findViewById(R.id.no_phone_error_view).getVisibility());
            assertEquals(View.VISIBLE, shown.findViewById(R.id.progress).getVisibility());
            settle();
            // Once the work settles with the phone connected, the last overlay shows the success
            // mark.
            assertEquals("\u2713", overlay(shown));
            // the phone goes away before the store page reaches it: the failure overlay
            button.performClick();
            // The disconnect comes after the click but before settle, so the pending request
            // fails.
            Wearable.setNodeConnected(false);
            settle();
            assertEquals("\u2717", overlay(shown));
        } finally {
            // Restoring the connected flag keeps this test from affecting later ones.
            Wearable.setNodeConnected(true);
        }
    }

    @Test
    public void codePagesShowImageDataAndNoteWithTheWatchSettings() throws Exception {
        BarcodeUtils codes = new BarcodeUtils(app());
        // The 400-pixel square code comes from the same generator the watch uses.
        Bitmap square = codes.generateBitmap("A1", "QR", 400, BarcodeUtils.Device.wear);
        ItemViewActivity view = start(ItemViewActivity.class, page(square, ""));
        // By default the page forces the window to full brightness (1).
        assertEquals(1f, view.getWindow().getAttributes().screenBrightness, 0f);
        ImageView image = page(view, 0).findViewById(R.id.imageviewCode);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height); // view_image
        // the hint slides in (Robolectric runs the slide at once, which then hides it)
        assertEquals(1, shadowOf((View) page(view, 0).findViewById(R.id.scrollHintIcon)).getAnimations().size());
        image.performClick();
        // Tap-to-rotate is off by default, so a tap leaves the image unrotated.
        assertEquals(0f, image.getRotation(), 0f);
        assertEquals("A1", ((TextView) page(view, 1).findViewById(R.id.dataTextView)).getText().toString());
        // An empty note shows the no-note text rather than a blank page.
        assertEquals(app().getString(R.string.no_note),
                ((TextView) page(view, 2).findViewById(R.id.noteTextView)).getText().toString());

        // swiping through taught both hints; tap to rotate and no full brightness from the settings
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("prefTapToRotate", true)
                .putBoolean("prefFullBrightness", false).commit();
        Bitmap linear = codes.generateBitmap("CODE-128", "Code128 Barcode", 400, BarcodeUtils.Device.wear);
        ItemViewActivity again = start(ItemViewActivity.class, page(linear, "gate 4"));
        // A negative value is the window's "no override", so the system brightness applies.
        assertTrue(again.getWindow().getAttributes().screenBrightness < 0f);
        image = page(again, 0).findViewById(R.id.imageviewCode);
        // A linear code uses the rectangle layout, whose height wraps the image instead of filling
        // the page.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, image.getLayoutParams().height); // view_image_rectangle
        image.performClick();
        assertEquals(180f, image.getRotation(), 0f);
        // Pages 0 and 1 were both scrolled past on the first visit, so neither hint is shown or
        // animated again.
        for (int i = 0; i < 2; i++) {
            View hint = page(again, i).findViewById(R.id.scrollHintIcon);
            assertTrue(hint.getVisibility() == View.GONE && shadowOf(hint).getAnimations().isEmpty());
        }
        assertEquals("gate 4", ((TextView) page(again, 2).findViewById(R.id.noteTextView)).getText().toString());

        // An error extra produces a toast with that message instead of the pages.
        start(ItemViewActivity.class, new Intent(app(), ItemViewActivity.class)
                .putExtra("barcode_error", app().getString(R.string.code_invalid)));
        assertEquals(app().getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast());
        // With no extras at all, the page reports that the code was not found.
        start(ItemViewActivity.class, null);
        assertEquals(app().getString(R.string.code_not_found), ShadowToast.getTextOfLatestToast());
    }

    private static <A extends Activity> A start(Class<A> activity, Intent intent) throws Exception {
        // Every screen is set up and made visible, and then its pending work is settled before the
        // test reads it.
        A a = (intent == null ? Robolectric.buildActivity(activity) : Robolectric.buildActivity(activity, intent))
                .setup().visible().get();
        settle();
        return a;
    }

    /**
     * Only the rows currently attached are read, so rows that are not laid out are not listed.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.itemTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * All page intents share the title "Alpha" and data "A1"; only the bitmap and the note differ.
     */
    private static Intent page(Bitmap code, String note) {
        return new Intent(app(), ItemViewActivity.class).putExtra("title", "Alpha").putExtra("data", "A1")
                .putExtra("note", note).putExtra("barcode_image", code);
    }

    /** Swipes to the page and returns it. */
    private static View page(ItemViewActivity activity, int position) throws Exception {
        RecyclerView pages = activity.findViewById(R.id.itemViewList);
        // The scroll only takes effect once layout runs, which settle allows; without it the view
        // holder lookup would return null.
        pages.scrollToPosition(position);
        settle();
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is taken to be the decor's last child, and that child is expected to be a
        // TextView.
        return ((TextView) decor.getChildAt(decor.getChildCount() - 1)).getText().toString();
    }
}
