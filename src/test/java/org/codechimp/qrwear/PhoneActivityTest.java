/*
 * Base class for the phone UI tests. Subclasses insert labels and items through the provider and
 * call start to build MainActivity. They then tap rows, drawer entries and action-mode items, and
 * read results back from the provider and the started-service queue. settle follows each step that
 * starts background loading, so lists match the provider before they are asserted on.
 */
package org.codechimp.qrwear;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone tests share: the app started as the launcher starts it, the drawer, rows and
 * action-mode items touched as a user touches them, and the provider read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class PhoneActivityTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; null until a subclass calls it.
     */
    protected MainActivity main;

    protected void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Loaders run on their own threads: let them, the main looper, layout and animations finish. */
    protected static void settle() {
        // Each call runs 25 rounds of a 10 ms real sleep plus 40 ms of main-looper time, about 250
        // ms of wall time and 1 s of simulated time.
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapping the exception keeps settle free of a checked exception, so tests can
                // call it anywhere.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    protected long addLabel(String name) {
        ContentValues values = new ContentValues();
        values.put("label", name);
        // The id is parsed from the URI the provider returns for the new row.
        return ContentUris.parseId(app.getContentResolver().insert(ItemContentProvider.CONTENT_LABELS_URI, values));
    }

    protected long addItem(String title, long labelId) {
        ContentValues values = new ContentValues();
        // Type is fixed and data is derived from the title, so only title and label vary between
        // items; labelId 0 means no label.
        values.put("title", title);
        values.put("type", "QR");
        values.put("data", "data of " + title);
        values.put("label_id", labelId);
        return ContentUris.parseId(app.getContentResolver().insert(ItemContentProvider.CONTENT_ITEMS_URI, values));
    }

    protected long column(long itemId, String column) {
        Cursor c = app.getContentResolver().query(ItemContentProvider.constructItemUri(itemId), new String[]{column}, null, null, null);
        // Asserting the move makes a missing row fail here instead of on getLong.
        assertTrue(c.moveToFirst());
        long value = c.getLong(0);
        c.close();
        return value;
    }

    /** Opens the drawer as a swipe does and taps the entry showing this text. */
    protected void drawer(String text) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
        ListView list = drawerList();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                // ListView has children only for visible rows, so the adapter position is offset
                // by the first visible one: entry 5 with row 2 on top is child 3.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                settle();
                return;
            }
        }
        fail("no drawer entry " + text);
    }

    protected ListView drawerList() {
        // The navigation drawer fragment's root view is the ListView itself.
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    protected List<String> drawerEntries() {
        List<String> entries = new ArrayList<>();
        ListView list = drawerList();
        for (int i = 0; i < list.getCount(); i++) {
            entries.add((String) list.getItemAtPosition(i));
        }
        return entries;
    }

    protected RecyclerView.ViewHolder row(Activity activity, int position) {
        // Null when the row at that position has no laid-out view holder.
        return ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(position);
    }

    /** The titles of the list rows on screen, in order. */
    protected List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Only ItemViewHolder rows are kept, so the footer and any other row type are skipped;
            // children come in layout order.
            if (holder instanceof ItemViewHolder) {
                titles.add(((ItemViewHolder) holder).itemTextView.getText().toString());
            }
        }
        return titles;
    }

    /** Taps an item of the action bar that the selection mode shows. */
    protected void actionItem(Activity activity, int id) {
        Menu menu = actionMenu(activity.getWindow().getDecorView(), id);
        if (menu == null) {
            fail("no action item " + id);
        }
        // The action runs through the menu found in the view tree, not through a tap on its view.
        menu.performIdentifierAction(id, 0);
        settle();
    }

    private Menu actionMenu(View view, int id) {
        // Searches depth-first from the decor view for the first ActionMenuView holding this id,
        // and returns null if none does.
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(id) != null) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionMenu(((ViewGroup) view).getChildAt(i), id);
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    protected List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // Drains the queue, so each call returns only the services started since the previous
        // drain.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            intents.add(intent);
        }
        return intents;
    }
}
