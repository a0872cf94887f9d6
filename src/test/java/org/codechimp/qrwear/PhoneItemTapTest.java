/*
 * Checks that tapping an item row opens ViewBarcodeActivity for that item. It also checks that
 * each tap on the row's star toggles the starred column and starts exactly one wear sync for the
 * item.
 */
package org.codechimp.qrwear;

import android.content.Intent;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhoneItemTapTest extends PhoneActivityTest {

    @Test
    public void tapOpensTheCodeAndTheStarIsSynced() {
        // Label 0 leaves the item unlabelled, so it is row 0 of the unfiltered list.
        long id = addItem("Gym", 0);
        start();

        row(main, 0).itemView.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewBarcodeActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(ItemContentProvider.constructItemUri(id), view.getParcelableExtra("vnd.android.cursor.item/item"));

        // The first click stars the item (1) and the second unstars it (0). Draining the services
        // each round ties the count of one to that click.
        for (int starred : new int[]{1, 0}) {
            ((ItemViewHolder) row(main, 0)).itemStarredView.performClick();
            settle();
            assertEquals(starred, column(id, "starred"));
            List<Intent> services = startedServices();
            assertEquals(1, services.size());
            assertEquals(ItemWearSyncService.class.getName(), services.get(0).getComponent().getClassName());
            assertEquals(ItemWearSyncService.ACTION_SYNC_ITEM, services.get(0).getAction());
            assertEquals(ItemContentProvider.constructItemUri(id).toString(), services.get(0).getStringExtra("item_uri"));
        }
    }
}
