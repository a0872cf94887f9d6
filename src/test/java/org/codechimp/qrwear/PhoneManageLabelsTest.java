/*
 * Walks ManageLabelsActivity through adding, renaming and deleting several labels at once,
 * starting from the drawer. The result is handed back to MainActivity by hand so the drawer's
 * refreshed entries can be checked. The deleted label's item is read back to confirm its label was
 * cleared.
 */
package org.codechimp.qrwear;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneManageLabelsTest extends PhoneActivityTest {

    @Test
    public void labelsAreAddedRenamedAndDeletedAndTheDrawerFollows() {
        long work = addLabel("Work");
        addLabel("Home");
        long badge = addItem("Badge", work);
        start();

        drawer(app.getString(R.string.manage_labels));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric records the start for result, so the activity is built from the recorded
        // intent and its result is delivered later through receiveResult.
        assertEquals(ManageLabelsActivity.REQUEST_MANAGELABELS, started.requestCode);
        ManageLabelsActivity labels = Robolectric.buildActivity(ManageLabelsActivity.class, started.intent).setup().get();
        settle();
        assertEquals(app.getString(R.string.manage_labels), labels.getSupportActionBar().getTitle());

        // add: the dialog refuses an empty name
        labels.findViewById(R.id.action_add).performClick();
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button stays disabled until the input holds text.
        assertFalse(add.getActionButton(DialogAction.POSITIVE).isEnabled());
        add.getInputEditText().setText("Gym");
        assertTrue(add.getActionButton(DialogAction.POSITIVE).isEnabled());
        add.getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        // rename: rows are Gym, Home, Work; cancelling the dialog brings the add button back
        row(labels, 1).itemView.performClick();
        // Cancelling the first rename dialog must leave the screen as it was before the tap.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertEquals(View.VISIBLE, labels.findViewById(R.id.action_add).getVisibility());
        row(labels, 1).itemView.performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.getInputEditText();
        assertEquals("Home", name.getText().toString());
        name.setText("House");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        // delete several: Gym and Work; Badge falls back to no label
        row(labels, 0).itemView.performLongClick();
        row(labels, 2).itemView.performClick();
        actionItem(labels, R.id.menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // Badge was in Work, so deleting Work must reset its label_id to 0.
        assertEquals(0, column(badge, "label_id"));

        // back with Up: the drawer shows the change
        shadowOf(labels).clickMenuItem(android.R.id.home);
        assertTrue(labels.isFinishing());
        // Hands the activity's result code and intent to MainActivity, as the framework would
        // after finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        settle();
        // Only House remains between All items and Manage labels.
        assertEquals(Arrays.asList(app.getString(R.string.all_items), "House", app.getString(R.string.manage_labels),
                app.getString(R.string.settings), app.getString(R.string.purchase)), drawerEntries());
    }
}
