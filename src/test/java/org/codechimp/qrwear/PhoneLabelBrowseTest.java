/*
 * Checks that choosing a label in the drawer narrows the list to that label's items and sets the
 * action bar title. It also checks that a label with no items shows the empty view's message.
 */
package org.codechimp.qrwear;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class PhoneLabelBrowseTest extends PhoneActivityTest {

    @Test
    public void drawerLabelShowsOnlyItsItems() {
        long work = addLabel("Work");
        addLabel("Home");
        addItem("Badge", work);
        addItem("Library card", 0);
        start();
        // Labels appear between All items and Manage labels in name order, with Home before Work
        // even though Work was added first.
        assertEquals(Arrays.asList(app.getString(R.string.all_items), "Home", "Work", app.getString(R.string.manage_labels),
                app.getString(R.string.settings), app.getString(R.string.purchase)), drawerEntries());
        // Unfiltered, both items show: the labelled one and the unlabelled one.
        assertEquals(Arrays.asList("Badge", "Library card"), titles());

        drawer("Work");
        assertEquals("Work", main.getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("Badge"), titles());

        drawer("Home");
        assertEquals(Collections.emptyList(), titles());
        TextView empty = (TextView) main.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_items_for_label), empty.getText().toString());
    }
}
