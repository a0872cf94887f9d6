package org.codechimp.qrwear;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.codechimp.qrwear.common.Label;

/**
 * The navigation drawer: "all items", the labels (kept current by a loader), then manage labels,
 * settings and purchase. Selections and the drawer opening go to the host's
 * NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] projection = new String[]{
            BaseColumns._ID,
            "label"
    };

    private static final int LABELS_LOADER_ID = 3;

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ArrayAdapter<String> adapter;
    private final ArrayList<Label> labels = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        fillList();
        getLoaderManager().initLoader(LABELS_LOADER_ID, null, this);
        return listView;
    }

    /**
     * Ties the drawer to the toolbar's drawer indicator; opening the drawer is reported to the
     * callbacks.
     */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                callbacks.onNavigationDrawerOpen();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * The labels in drawer order; position 1 of the drawer is the first of them.
     */
    public List<Label> getLabels() {
        return labels;
    }

    public void readLabels() {
        getLoaderManager().restartLoader(LABELS_LOADER_ID, null, this);
    }

    // Position 0 is all items, 1..n the labels, then manage labels, settings and purchase
    private void selectItem(int position) {
        int extra = position - labels.size();
        if (extra <= 0) {
            callbacks.onNavigationDrawerItemSelected(position);
        } else if (extra == 1) {
            callbacks.onManageLabelsItemSelected();
        } else if (extra == 2) {
            callbacks.onSettingsItemSelected();
        } else {
            callbacks.onPurchaseItemSelected();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void fillList() {
        adapter.clear();
        adapter.add(getString(R.string.all_items));
        for (Label label : labels) {
            adapter.add(label.labelTitle);
        }
        adapter.add(getString(R.string.manage_labels));
        adapter.add(getString(R.string.settings));
        adapter.add(getString(R.string.purchase));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ItemContentProvider.CONTENT_LABELS_URI, projection, null, null, "label");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        labels.clear();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            labels.add(Label.fromCursor(cursor));
        }
        fillList();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        labels.clear();
        fillList();
    }
}
