/*
 * Checks multi-selection in the phone's item list: a long press starts an action mode and avatar
 * taps or plain row taps add rows to it. The test then relabels a pair of items and deletes a pair
 * of items, checking the database and the sync intents each action starts. It ends by checking
 * that opening the navigation drawer closes the action mode. The helpers (addLabel, addItem,
 * start, row, actionItem, settle, column, startedServices, titles) and the fields main and app
 * come from PhoneActivityTest.
 */
package org.codechimp.qrwear;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneSelectionTest extends PhoneActivityTest {

    @Test
    public void selectionRelabelsAndDeletes() {
        long work = addLabel("Work");
        long home = addLabel("Home");
        long a = addItem("A", work);
        long b = addItem("B", work);
        long c = addItem("C", home);
        // The rows sort by title, so rows 0, 1 and 2 are A, B and C.
        start();

        // long press, then avatar tap: the title counts, edit only for one
        row(main, 0).itemView.performLongClick();
        // The fragment's actionMode and actionModeMenu fields are read directly, so they must stay
        // reachable from the test's package.
        ItemListFragment list = (ItemListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(app.getString(R.string.selected, 1), list.actionMode.getTitle());
        assertTrue(list.actionModeMenu.findItem(R.id.menu_edit).isVisible());
        ((ItemViewHolder) row(main, 1)).itemImageView.performClick();
        assertEquals(app.getString(R.string.selected, 2), list.actionMode.getTitle());
        assertFalse(list.actionModeMenu.findItem(R.id.menu_edit).isVisible());

        // relabel: "no label" plus the labels, the common label preselected
        actionItem(main, R.id.menu_label);
        // Choosing an action ends the selection before the dialog opens.
        assertNull(list.actionMode);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> choices = new ArrayList<>();
        for (CharSequence choice : dialog.getItems()) {
            choices.add(choice.toString());
        }
        assertEquals(Arrays.asList(app.getString(R.string.edit_no_label), "Home", "Work"), choices);
        // Index 2 is "Work", the label that A and B share; the labels follow "no label" in
        // alphabetical order.
        assertEquals(2, dialog.getSelectedIndex());
        // Index 1 is "Home", so A and B move to Home and C, which was already there, stays on it.
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(home, column(a, "label_id"));
        assertEquals(home, column(b, "label_id"));
        assertEquals(home, column(c, "label_id"));
        List<String> synced = new ArrayList<>();
        // Only the two relabelled items are synced, in row order A then B, each through its item
        // URI; C was not selected and starts nothing.
        for (Intent intent : startedServices()) {
            assertEquals(ItemWearSyncService.ACTION_SYNC_ITEM, intent.getAction());
            synced.add(intent.getStringExtra("item_uri"));
        }
        assertEquals(Arrays.asList(ItemContentProvider.constructItemUri(a).toString(),
                ItemContentProvider.constructItemUri(b).toString()), synced);

        // delete asks, then deletes every selected item
        row(main, 0).itemView.performLongClick();
        // While the action mode is open, a plain tap toggles a row, so A and C are selected.
        row(main, 2).itemView.performClick();
        actionItem(main, R.id.menu_delete);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_prompt_multiple), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(Collections.singletonList("B"), titles());
        // The deletes are collected into a set because only the ids matter, not the order they are
        // sent in.
        HashSet<Long> deleted = new HashSet<>();
        for (Intent intent : startedServices()) {
            assertEquals(ItemWearSyncService.ACTION_DELETE_ITEM, intent.getAction());
            deleted.add(intent.getLongExtra("id", 0));
        }
        assertEquals(new HashSet<>(Arrays.asList(a, c)), deleted);

        // opening the drawer ends the selection
        row(main, 0).itemView.performLongClick();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens with animation off, so the test needs no frames to run before it checks
        // that the action mode has ended.
        assertNull(list.actionMode);
    }
}
