/*
 * Checks the phone app's first screen: it opens on "All items" with an empty-list message. Once
 * items are added, the list shows them sorted by title and hides that message. The add button
 * opens EditActivity with no extras, which marks a new item.
 */
package org.codechimp.qrwear;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PhoneStartTest extends PhoneActivityTest {

    @Test
    public void startsOnAllItemsSortedByTitle() {
        start();
        assertEquals(app.getString(R.string.all_items), main.getSupportActionBar().getTitle());
        TextView empty = (TextView) main.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_items), empty.getText().toString());

        long work = addLabel("Work");
        addItem("Ticket", work);
        addItem("Boarding pass", 0);
        addItem("Coffee card", 0);
        // The items are added after start, so the list has to pick up the change before it is
        // read.
        settle();
        // The order is alphabetical across labelled and unlabelled items: "Ticket" has a label and
        // still comes last.
        assertEquals(Arrays.asList("Boarding pass", "Coffee card", "Ticket"), titles());
        assertNotEquals(View.VISIBLE, empty.getVisibility());

        // the floating menu's add button opens EditActivity for a new item
        main.findViewById(R.id.action_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getExtras());
    }
}
