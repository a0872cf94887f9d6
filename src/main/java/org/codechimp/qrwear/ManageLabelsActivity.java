/*
 * Lists labels from the content provider and lets the user add, rename and delete them, pushing
 * each change to the wear device through LabelWearSyncService. A CursorLoader feeds the sorted
 * cursor into LabelAdapter, whose click callbacks come back here. A tap opens a rename dialog, and
 * a long press starts an action mode for multi-select. While that mode is open, taps toggle
 * selection, the title shows the count, and edit is offered only when one label is selected. The
 * add button is hidden while editing or selecting and shown again when either ends.
 */
package org.codechimp.qrwear;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.codechimp.qrwear.common.Label;
import org.codechimp.recyclerviewutil.DividerItemDecoration;
import org.codechimp.recyclerviewutil.EmptyRecyclerView;

public class ManageLabelsActivity extends AppCompatActivity implements ActionMode.Callback, LoaderManager.LoaderCallbacks<Cursor>,
        LabelAdapter.LabelClickListeners {

    private static final String TAG = "ManageLabelActivity";
    private static final String[] projection = new String[]{
            BaseColumns._ID,
            "label"
    };
    public  static final int REQUEST_MANAGELABELS =9163;

    /**
     * Identifies this screen's one loader in the LoaderManager; onCreateLoader builds the same
     * loader whatever id it gets.
     */
    private static final int LOADER_ID = 2;

    private Toolbar toolbar;
    private ActionMode actionMode;
    private Menu actionModeMenu;
    private FloatingActionButton fabAdd;
    private EmptyRecyclerView recyclerView;
    private LabelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_labels);

        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout, and any error from setSupportActionBar is
        // ignored.
        if (toolbar != null) {
            try {
                setSupportActionBar(toolbar);
            } catch (Throwable e) {
                // ignore
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Use a linear layout manager
        recyclerView = (EmptyRecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(findViewById(R.id.emptyView));
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Create the cursor adapter
        adapter = new LabelAdapter(this, null, this);
        // The adapter starts with no cursor; onLoadFinished supplies one once the loader has
        // queried.
        recyclerView.setAdapter(adapter);

        // Button for adding new item
        fabAdd = (FloatingActionButton) findViewById(R.id.action_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The false argument rejects empty input, so a blank label is never inserted; the
                // 0 means no prefilled text.
                new MaterialDialog.Builder(v.getContext())
                        .title(R.string.add_label_title)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                        .input(R.string.add_label_hint, 0, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                Log.i(TAG, input.toString());
                                // Create the label with the user's input
                                saveLabel(null, input.toString());

                            }
                        })
                        .negativeText(getString(R.string.cancel))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Starts the loader only after the adapter it feeds is attached to the list.
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_manage_labels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                // Up returns RESULT_OK with an empty intent, so the calling screen sees a normal
                // close.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;

            case R.id.action_view_help:

                Intent support = new Intent(Intent.ACTION_VIEW);
                support.setData(Uri.parse(MobileConstants.helpURL));
                startActivity(support);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null labelUri means a new label, and the provider's insert returns its URI; otherwise the
     * row at labelUri is updated. Either way that URI goes to the sync service as label_uri, which
     * queries it and pushes the row to the wear device.
     */
    private void saveLabel(Uri labelUri, String labelTitle) {
        ContentValues values = new ContentValues();
        values.put("label", labelTitle);
        Uri uri;
        if (labelUri == null) {
            uri = getContentResolver().insert(ItemContentProvider.CONTENT_LABELS_URI, values);
        } else {
            uri = labelUri;
            getContentResolver().update(labelUri, values, null, null);
        }

        Intent wearSyncLabel = new Intent(LabelWearSyncService.ACTION_SYNC_LABEL, null,
                ManageLabelsActivity.this, LabelWearSyncService.class);
        wearSyncLabel.putExtra("label_uri", uri.toString());
        startService(wearSyncLabel);
    }

    private void fillData() {
        // Initialize the loader to load the list of labels
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks for rows ordered by the label column, so adapter positions follow that order.
        return new CursorLoader( this,
                ItemContentProvider.CONTENT_LABELS_URI,
                projection,
                null,
                null,
                "label");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hand the new cursor to the adapter to display the labels
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close, so the adapter does not read it after
        // reset.
        adapter.swapCursor(null);
    }

    /**
     * Needs an active action mode: actionMode and actionModeMenu are both set once
     * onCreateActionMode has run. For example, two selected labels give a title built with count 2
     * and hide the edit item.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        String title = getString(R.string.selected, adapter.getSelectedItemCount());
        actionMode.setTitle(title);

        // Edit is only available when a single label is selected
        actionModeMenu.findItem(R.id.menu_edit).setVisible(adapter.getSelectedItemCount() == 1);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.activity_manage_labels_context, menu);
        // Kept so toggleSelection can show or hide the edit item as the count changes.
        actionModeMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework nothing in the menu was changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Reads the one selected position before mode.finish, since finishing clears the
                // selection.
                if (adapter.getSelectedItemCount() == 1) {
                    showEdit(adapter.getSelectedItems().get(0));
                }
                mode.finish();
                return true;
            case R.id.menu_delete:

                // Get the item's ids that are selected
                final List<Long> ids = adapter.getSelectedItemIDs();

                String message;
                // More than one id picks the plural prompt; one id picks the singular.
                if (ids.size() > 1) {
                    message = getString(R.string.delete_label_prompt_multiple);
                }
                else {
                    message = getString(R.string.delete_label_prompt_single);
                }

                // Show Confirmation Dialog
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.delete))
                        .content(message)
                        .positiveText(getString(R.string.delete))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Loop through all the ids and delete each one
                                for (Long id : ids) {
                                    // Each id becomes CONTENT_LABELS_URI/<id>. The id is then read
                                    // back from the last segment, for example 12 from .../12, for
                                    // the wear delete.
                                    Uri uri = Uri.parse(ItemContentProvider.CONTENT_LABELS_URI + "/" + id);
                                    getContentResolver().delete(uri, null,
                                            null);

                                    Long labelId = Long.valueOf(uri.getLastPathSegment());

                                    // Now we remove these labels from the wear, and refresh all the items
                                    // Delete the label from the wear
                                    Intent wearDeleteLabel = new Intent(
                                            LabelWearSyncService.ACTION_DELETE_LABEL, null, dialog.getContext(),
                                            LabelWearSyncService.class);
                                    wearDeleteLabel.putExtra("id", labelId);
                                    startService(wearDeleteLabel);

                                    // Refresh all the items on the wear
                                    Intent wearSyncItem = new Intent(
                                            ItemWearSyncService.ACTION_SYNC_ALL_ITEMS, null, dialog.getContext(),
                                            ItemWearSyncService.class);
                                    // Started once for each deleted id, so deleting three labels
                                    // queues three full item syncs.
                                    startService(wearSyncItem);

                                }

                                fillData();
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

                // The mode can finish at once because the ids were already copied into the final
                // list, which the dialog callback still holds.
                mode.finish();
                return true;

            default:
                mode.finish();
                break;
        }
        // Only menu items with no case of their own reach here, after the mode has been finished.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing here covers every way the mode ends. A null actionMode sends later taps to the
        // edit path again.
        adapter.clearSelections();
        actionMode = null;
        fabAdd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int position) {

        // If we are in selection mode, we toggle the selection.
        // Otherwise turn on edit and show edit interface
        if (actionMode != null) {
            toggleSelection(position);

            // Close the action mode once nothing is selected
            if (adapter.getSelectedItemCount() == 0) {
                // Removing the last selection by tapping ends the mode, which runs
                // onDestroyActionMode.
                actionMode.finish();
            }

        } else {

            // Hidden while editing; both dialog buttons and cancelling show it again.
            fabAdd.setVisibility(View.GONE);

            showEdit(position);
        }
    }

    private void showEdit(int position) {

        // Reads the label at this position from the adapter's current cursor, so the position must
        // be valid in that cursor.
        Label label = adapter.getLabel(position);

        // Passing this URI to saveLabel makes it take the update branch instead of insert.
        final Uri uri = ItemContentProvider.constructLabelUri(label.labelId);

        // Show edit interface
        new MaterialDialog.Builder(this)
                .title(R.string.edit_label_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .input(getString(R.string.add_label_hint), label.labelTitle, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        saveLabel(uri, input.toString());

                        fabAdd.setVisibility(View.VISIBLE);
                    }
                })
                .negativeText(getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        fabAdd.setVisibility(View.VISIBLE);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel covers back presses and outside taps, which neither button
                        // callback sees, so the add button also comes back then.
                        fabAdd.setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    @Override
    public void onItemLongClick(int position) {
        // A long press during an action mode is ignored, since taps already toggle selection
        // there.
        if (actionMode != null) {
            return;
        }

        // Hide the add button while in action mode
        fabAdd.setVisibility(View.GONE);

        // Start the CAB using the ActionMode.Callback defined above
        actionMode = toolbar.startActionMode(ManageLabelsActivity.this);
        // Must follow startActionMode, which runs onCreateActionMode and so sets the menu and mode
        // that toggleSelection updates.
        toggleSelection(position);
    }
}
