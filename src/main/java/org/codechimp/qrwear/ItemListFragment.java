/*
 * Shows the items of one label, or of all items when the label id is -1, in a recycler list fed by
 * a CursorLoader over the item content provider, and turns taps into actions on those rows. A long
 * press or an avatar tap starts a contextual action bar on the host toolbar; while actionMode is
 * set, taps toggle selection and the bar offers delete, edit and relabel. Each change is written
 * through the content resolver and then handed to ItemWearSyncService so the watch copy follows.
 * The host activity supplies the toolbar, the floating button menu and parallel label id and title
 * lists through ItemListFragmentCallbacks.
 */
package org.codechimp.qrwear;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemContentProvider;
import org.codechimp.recyclerviewutil.DividerItemDecoration;
import org.codechimp.recyclerviewutil.EmptyRecyclerView;

@SuppressWarnings("unused")
public class ItemListFragment extends Fragment implements ActionMode.Callback, LoaderManager.LoaderCallbacks<Cursor>, ItemAdapter.ItemClickListeners {

    private static final String TAG = "ItemList";

    /**
     * Argument keys written by newInstance and read back in onAttach; ARG_LABEL_ID is also reused
     * as the key inside the loader's args bundle.
     */
    private static final String ARG_LABEL_ID = "label_id";
    private static final String ARG_LABEL_TITLE = "label_title";

    /**
     * Host activity, set in onAttach; every action-mode and click path reaches the toolbar, the
     * floating menu or the label lists through it.
     */
    ItemListFragmentCallbacks callback;

    /**
     * Non-null only while the contextual action bar is showing; each click handler checks it to
     * choose between toggling selection and the normal action, and onDestroyActionMode sets it
     * back to null.
     */
    public ActionMode actionMode;
    /**
     * Menu of the current action mode, stored in onCreateActionMode so toggleSelection can show or
     * hide the edit entry.
     */
    public Menu actionModeMenu;

    private TextView emptyView;
    private EmptyRecyclerView listView;
    private ItemAdapter itemAdapter;

    /**
     * Label being shown, with -1 meaning all items; it is reused to refresh after deletions and to
     * pick the empty-list text.
     */
    private long labelId;

    /**
     * Only loader this fragment runs; the loader callbacks ignore any other id.
     */
    private static final int ITEMS_LOADER_ID = 1;

    @SuppressWarnings("unused")
    public static ItemListFragment newInstance(long label_id, String label_title) {

        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LABEL_ID, label_id);
        args.putString(ARG_LABEL_TITLE, label_title);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Empty public constructor the framework needs to re-create the fragment; newInstance is the
     * way to get the arguments set.
     */
    public ItemListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_itemlist, container, false);

        emptyView = (TextView) view.findViewById(R.id.emptyView);

        listView = (EmptyRecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The empty view's text is not fixed here; onLoadFinished and onLoaderReset choose it from
        // labelId.
        listView.setEmptyView(emptyView);
        listView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        listView.addItemDecoration(dividerItemDecoration);
        listView.setItemAnimator(new DefaultItemAnimator());

        // Create the adapter that will contain our data
        itemAdapter = new ItemAdapter(getActivity(), null, this);
        // The adapter starts with a null cursor; rows appear once onLoadFinished swaps in the
        // loader's cursor.
        listView.setAdapter(itemAdapter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity; a ClassCastException from any other activity is rethrown
        // with a message naming it.
        try {
            callback = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ItemListFragmentCallbacks");
        }

        ((MainActivity) activity).onSectionAttached(getArguments().getString(ARG_LABEL_TITLE));

        // labelId is set before fillData so that later callbacks, such as the empty text and the
        // refresh after a delete, use the same label the loader was started with.
        labelId = getArguments().getLong(ARG_LABEL_ID);
        fillData(labelId);

    }

    // CAB callback
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.activity_main_context, menu);
        // Kept so toggleSelection can reach the edit item without waiting for a prepare pass.
        actionModeMenu = menu;
        return true;
    }

    // CAB callback
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing is rebuilt on re-preparation; false tells the framework the menu did not change.
        return false;
    }

    // CAB callback
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Every branch calls mode.finish(), which runs onDestroyActionMode and clears the
        // adapter's selection, so each branch reads the selected ids before that; the dialogs act
        // later on the values captured here.
        switch (item.getItemId()) {
            case R.id.menu_delete:
                final List<Long> ids = itemAdapter.getSelectedItemIDs();
                // The plural prompt is used only when more than one row is selected: 2 ids give
                // delete_prompt_multiple, 1 id gives delete_prompt_single.
                String prompt = (ids.size() > 1) ? getString(R.string.delete_prompt_multiple) : getString(R.string.delete_prompt_single);
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.delete))
                        .content(prompt)
                        .positiveText(getString(R.string.delete))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // For each id the row is deleted through its item URI, then the
                                // sync service is asked to remove the watch copy, with the id
                                // parsed back from the URI's last segment under the "id" extra
                                // that ACTION_DELETE_ITEM requires.
                                for (Long id : ids) {
                                    Uri uri = Uri.parse(ItemContentProvider.CONTENT_ITEMS_URI + "/" + id);
                                    getActivity().getContentResolver().delete(uri, null, null);
                                    Long itemId = Long.valueOf(uri.getLastPathSegment());
                                    Intent wearSyncIntent = new Intent(ItemWearSyncService.ACTION_DELETE_ITEM, null, dialog.getContext(), ItemWearSyncService.class);
                                    wearSyncIntent.putExtra("id", itemId);
                                    getActivity().startService(wearSyncIntent);
                                }
                                // Calls fillData for the same label; initLoader keeps an existing
                                // loader with this id instead of building a new one.
                                fillData(labelId);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                mode.finish();
                return true;
            case R.id.menu_edit:
                // Edit opens only for exactly one selected row; with any other count the mode just
                // closes.
                if ( itemAdapter.getSelectedItemCount() == 1 ) {
                    showEdit(getActivity(), itemAdapter.getSelectedItemIDs().get(0));
                }
                mode.finish();
                return true;
            case R.id.menu_label:

                final List<Long> ids_for_label = itemAdapter.getSelectedItemIDs();
                // Finds a label shared by all selected rows: the first row's label is taken, and
                // any row with a different label resets it to 0 and stops the loop. For example
                // labels 3,3,3 give 3, while 3,3,5 give 0.
                Long commonLabel = 0L;
                // check and see if selected items all belong to a certain label
                for (int i = 0; i < itemAdapter.getSelectedItems().size(); i++) {
                    Item listItem = itemAdapter.getListItem(itemAdapter.getSelectedItems().get(i));
                    if (i == 0)
                        commonLabel = listItem.itemLabelId;
                    else if (listItem.itemLabelId != commonLabel) {
                        commonLabel = 0L;
                        break;
                    }
                }

                // The dialog preselects index 0 unless every selected row shares a positive label;
                // then that label's position in getLabelsIds is used, and since the id and title
                // lists share positions it also marks the matching title.
                int selected_item = 0;
                if ( commonLabel > 0L ) {
                    selected_item = callback.getLabelsIds().indexOf(commonLabel);
                }

                // Titles are copied to an array for the dialog, in the same order as the id list.
                CharSequence[] items = callback.getLabelsTitles().toArray(new CharSequence[callback.getLabelsTitles().size()]);

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.label)
                        .items(items)
                        .itemsCallbackSingleChoice(selected_item, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int labelIdx, CharSequence text) {
                                        Log.i(TAG, labelIdx + ": " + text);

                                        // Index 0 of the title list stands for no label and keeps
                                        // id 0; any other index reads the id at the same position
                                        // in getLabelsIds.
                                        Long newLabelId = 0L;
                                        if ( labelIdx == 0 ) { // No value chosen
                                            // 0 means no label, already set as default
                                        } else {
                                            newLabelId = callback.getLabelsIds().get(labelIdx);
                                        }

                                        // Each selected row gets the new label_id, observers of
                                        // its URI are notified, and the sync service is given
                                        // item_uri so it re-reads the row and pushes it to the
                                        // watch.
                                        for (Long id : ids_for_label) {
                                            Uri uri = Uri.parse(ItemContentProvider.CONTENT_ITEMS_URI + "/" + id);
                                            ContentValues values = new ContentValues();
                                            values.put("label_id", newLabelId);
                                            getActivity().getContentResolver().update(uri, values, null, null);
                                            getActivity().getContentResolver().notifyChange(uri, null);
                                            Intent wearSyncIntent = new Intent(ItemWearSyncService.ACTION_SYNC_ITEM, null, getActivity(), ItemWearSyncService.class);
                                            wearSyncIntent.putExtra("item_uri", uri.toString());
                                            getActivity().startService(wearSyncIntent);
                                        }

                                        return true;
                                    }
                                }).positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();

                // The mode closes at once; the open dialog still works on the captured
                // ids_for_label list.
                mode.finish();
                return true;
            default:
                // Unknown actions also close the mode but report the click as not handled.
                mode.finish();
                return false;
        }
    }

    // CAB callback
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, from mode.finish() or from the user closing the bar: the
        // selection is cleared, actionMode is nulled so taps act normally again, and the floating
        // menu hidden at the start is shown.
        itemAdapter.clearSelections();
        actionMode = null;
        callback.getFloatingActionsMenu().setVisibility(View.VISIBLE);
    }

    private void showEdit(Context context, Long itemId) {
        // The editor gets the single-item content URI under this extra key; id 7, for example,
        // becomes CONTENT_ITEMS_URI + "/7".
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("vnd.android.cursor.item/item", Uri.parse(ItemContentProvider.CONTENT_ITEMS_URI + "/" + itemId));
        startActivity(intent);
    }

    private void showQRCode(Context context, Long itemId) {
        // Same URI and extra key as showEdit, sent to the barcode viewer instead.
        Intent intent = new Intent(context, ViewBarcodeActivity.class);
        intent.putExtra("vnd.android.cursor.item/item", Uri.parse(ItemContentProvider.CONTENT_ITEMS_URI + "/" + itemId));
        startActivity(intent);
    }

    /**
     * Columns read by the list loader and by the starred lookup in onItemStarClick.
     */
    private static final String[] projectionItems = new String[]{
            "_id",
            "title",
            "type",
            "data",
            "starred",
            "icon",
            "label_id"};

    private void fillData(long label_id) {
        // The label travels in the loader args; onCreateLoader reads it back under ARG_LABEL_ID.
        Bundle b = new Bundle();
        b.putLong(ARG_LABEL_ID, label_id);
        getLoaderManager().initLoader(ITEMS_LOADER_ID, b, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ITEMS_LOADER_ID:
                long label_id = args.getLong(ARG_LABEL_ID);
                // -1 shows all items regardless of label
                if ( label_id == -1) {
                    // All items, with no selection, sorted by title.
                    return new CursorLoader(getActivity(),
                            ItemContentProvider.CONTENT_ITEMS_URI, projectionItems, null, null,
                            "title");
                } else {
                    // Only rows whose label_id equals the given label, passed as a bound argument,
                    // also sorted by title.
                    return new CursorLoader(getActivity(),
                            ItemContentProvider.CONTENT_ITEMS_URI, projectionItems, "label_id=?", new String[]{String.valueOf(label_id)},
                            "title");
                }
        }
        // Any other loader id gets no loader.
        return null;
    }

    // Cursor changes from some sort of data change
    // Update the UI to reflect the new data
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Hands the cursor to the adapter and picks the empty text: no_items when showing all
        // items (-1), no_items_for_label otherwise.
        if ( cursorLoader.getId() == ITEMS_LOADER_ID ) {
            itemAdapter.swapCursor(cursor);
            if ( labelId == -1 ) {
                emptyView.setText(R.string.no_items);
            } else {
                emptyView.setText(R.string.no_items_for_label);
            }
        }
    }

    // Remove the Cursor reference
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if ( cursorLoader.getId() == ITEMS_LOADER_ID ) {
            // The adapter drops its cursor so nothing reads it after the loader releases it.
            itemAdapter.swapCursor(null);
            if ( labelId == -1 ) {
                emptyView.setText(R.string.no_items);
            } else {
                emptyView.setText(R.string.no_items_for_label);
            }
        }
    }

    // Start CAB on long click
    @Override
    public void onItemLongClick(int position) {
        // Ignored while a mode is already active, so a second long press does not start another
        // one.
        if ( actionMode != null )
            return;

        // The floating menu is collapsed and hidden for the life of the mode; onDestroyActionMode
        // shows it again.
        callback.getFloatingActionsMenu().collapse();
        callback.getFloatingActionsMenu().setVisibility(View.GONE);
        // startActionMode runs onCreateActionMode, which stores actionModeMenu; toggleSelection
        // needs both actionMode and that menu, so it must come after this line.
        actionMode = callback.getToolbar().startActionMode(ItemListFragment.this);
        toggleSelection(position);
    }

    // Star clicked
    @Override
    public void onItemStarClick(int position) {
        // Starring is ignored in selection mode.
        if ( actionMode != null )
            return;

        Uri uri = Uri.parse(ItemContentProvider.CONTENT_ITEMS_URI + "/" + itemAdapter.getItemId(position));

        Cursor cursor = getActivity().getContentResolver().query(uri, projectionItems, null,
                null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // Reads the stored flag and writes its opposite: 1 becomes 0, and any other value
                // becomes 1.
                int starred = cursor.getInt(cursor.getColumnIndex("starred"));
                ContentValues values = new ContentValues();
                values.put("starred", starred == 1 ? 0 : 1);
                getActivity().getContentResolver().update(uri, values, null, null);
            }
            cursor.close();
        }

        // The sync request is sent even if no row was found; the service then finds nothing at
        // item_uri and sends nothing.
        Intent wearSyncIntent = new Intent(ItemWearSyncService.ACTION_SYNC_ITEM, null, getActivity(), ItemWearSyncService.class);
        wearSyncIntent.putExtra("item_uri", uri.toString());
        getActivity().startService(wearSyncIntent);

    }

    // Item avatar clicked
    @Override
    public void onItemAvatarClick(int position) {
        // In selection mode the avatar toggles the row, and unselecting the last row ends the
        // mode; outside it the avatar starts the mode with this row selected, the same as a long
        // press.
        if (actionMode != null) {
            toggleSelection(position);
            if ( itemAdapter.getSelectedItemCount() == 0 )
                actionMode.finish();
        } else {
            callback.getFloatingActionsMenu().collapse();
            callback.getFloatingActionsMenu().setVisibility(View.GONE);
            actionMode = callback.getToolbar().startActionMode(ItemListFragment.this);
            toggleSelection(position);
        }
    }

    // Item clicked
    @Override
    public void onItemClick(int position) {
        // In selection mode a tap toggles the row like the avatar; outside it the tap opens the
        // barcode view for that row's id.
        if (actionMode != null) {
            toggleSelection(position);
            if ( itemAdapter.getSelectedItemCount() == 0 )
                actionMode.finish();
        } else {
            callback.getFloatingActionsMenu().collapse();
            showQRCode(getActivity(), itemAdapter.getItemId(position));
        }
    }

    // Handle the CAB if its active
    private void toggleSelection(int position) {
        itemAdapter.toggleSelection(position);
        // After the adapter toggles the row, the bar title shows the new count through the
        // selected format string, and edit is visible only when exactly one row is selected.
        String title = getString(R.string.selected, itemAdapter.getSelectedItemCount());
        actionMode.setTitle(title);

        actionModeMenu.findItem(R.id.menu_edit).setVisible(itemAdapter.getSelectedItemCount() == 1);
    }

    /**
     * Callback interface that MainActivity must implement
     */
    public interface ItemListFragmentCallbacks {
        Toolbar getToolbar();
        FloatingActionsMenu getFloatingActionsMenu();
        /**
         * Both lists must hold labels in the same order, because relabelling takes an index from
         * one and reads the other at it, and index 0 is treated as no label.
         */
        ArrayList<Long> getLabelsIds();
        ArrayList<String> getLabelsTitles();
    }
}
