package org.codechimp.qrwear;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemContentProvider;
import org.codechimp.qrwear.common.ItemHelper;
import org.codechimp.qrwear.common.ItemTable;
import org.codechimp.qrwear.common.LabelTable;
import org.codechimp.qrwear.pkpass.PKPassReader;
import org.codechimp.qrwear.pkpass.PassIntentHandlerAsyncTask;
import org.codechimp.qrwear.pkpass.PassParser;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adds or edits one item. With the item's URI under "vnd.android.cursor.item/item" it edits that
 * row, without it it adds a new one; opened with a wallet pass it fills a new item from the pass.
 */
public class EditActivity extends AppCompatActivity implements IconChooserDialog.Callback, PKPassReader {
    private static final String TAG = "EditActivity";

    private Uri itemUri;
    // Drawable resource name, as the icon column stores it
    private String itemIcon = "qr";

    private EditText editTitle;
    private EditText editData;
    private EditText editNote;
    private Spinner spinnerType;
    private Spinner spinnerLabel;
    private ImageButton buttonIcon;

    private String[] types;
    // Parallel to the label spinner's rows; index 0 is "no label" with id 0
    private final List<Long> labelIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTitle = findViewById(R.id.editTitle);
        editData = findViewById(R.id.editData);
        editNote = findViewById(R.id.editNote);
        spinnerType = findViewById(R.id.spinnerType);
        spinnerLabel = findViewById(R.id.spinnerLabel);
        buttonIcon = findViewById(R.id.buttonIcon);

        types = getResources().getStringArray(R.array.item_types);
        spinnerType.setAdapter(new TypeSpinnerAdapter<>(this, R.layout.spinner_type, types));

        List<String> labelTitles = new ArrayList<>();
        labelIds.add(0L);
        labelTitles.add(getString(R.string.edit_no_label));
        Cursor cursor = getContentResolver().query(ItemContentProvider.CONTENT_LABELS_URI,
                new String[]{LabelTable.COLUMN_ID, LabelTable.COLUMN_LABEL}, null, null, LabelTable.COLUMN_LABEL);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                labelIds.add(cursor.getLong(0));
                labelTitles.add(cursor.getString(1));
            }
            cursor.close();
        }
        ArrayAdapter<String> labelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labelTitles);
        labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLabel.setAdapter(labelAdapter);

        buttonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IconChooserDialog().show(EditActivity.this);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            itemUri = extras.getParcelable("vnd.android.cursor.item/item");

        // Views keep their own state across re-creation; only the icon name needs saving
        if (savedInstanceState != null)
            itemIcon = savedInstanceState.getString("icon");
        else if (itemUri != null)
            loadItem();
        else if (getIntent().getData() != null)
            // Opened with a wallet pass: extract it off the main thread, OnPassReady fills the item
            new PassIntentHandlerAsyncTask(this).execute(getIntent());

        ItemHelper.setIconImageView(this, buttonIcon, itemIcon);
        setTitle(itemUri == null ? R.string.edit_add : R.string.edit_edit);
    }

    private void loadItem() {
        Cursor cursor = getContentResolver().query(itemUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Item item = Item.fromCursor(cursor);
                editTitle.setText(item.itemTitle);
                editData.setText(item.itemData);
                editNote.setText(item.itemNote);
                setType(item.itemType);
                spinnerLabel.setSelection(Math.max(0, labelIds.indexOf(item.itemLabelId)));
                itemIcon = item.itemIcon;
            }
            cursor.close();
        }
    }

    // A type missing from the types array selects the first one
    private void setType(String type) {
        spinnerType.setSelection(Math.max(0, Arrays.asList(types).indexOf(type)));
    }

    private void saveItem() {
        ContentValues values = new ContentValues();
        values.put(ItemTable.COLUMN_TITLE, editTitle.getText().toString());
        values.put(ItemTable.COLUMN_TYPE, types[spinnerType.getSelectedItemPosition()]);
        values.put(ItemTable.COLUMN_DATA, editData.getText().toString());
        values.put(ItemTable.COLUMN_NOTE, editNote.getText().toString());
        values.put(ItemTable.COLUMN_ICON, itemIcon);
        values.put(ItemTable.COLUMN_LABELID, labelIds.get(spinnerLabel.getSelectedItemPosition()));

        if (itemUri == null)
            itemUri = getContentResolver().insert(ItemContentProvider.CONTENT_ITEMS_URI, values);
        else
            getContentResolver().update(itemUri, values, null, null);

        // The sync service reads the row back by its URI and sends it to the watch
        Intent syncIntent = new Intent(ItemWearSyncService.ACTION_SYNC_ITEM, null, this, ItemWearSyncService.class);
        syncIntent.putExtra("item_uri", itemUri.toString());
        startService(syncIntent);

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("icon", itemIcon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_save:
                saveItem();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onIconSelection(int icon) {
        itemIcon = getResources().getResourceEntryName(icon);
        ItemHelper.setIconImageView(this, buttonIcon, itemIcon);
    }

    @Override
    public void OnPassReady(String tempPassPath) {
        PassParser parser = new PassParser();
        try {
            if (tempPassPath != null && parser.parseFile(new File(tempPassPath)) && parser.barcodeData != null) {
                editTitle.setText(TextUtils.isEmpty(parser.description) ? parser.organizationName : parser.description);
                editData.setText(parser.barcodeData);
                editNote.setText(parser.combinedNote);
                switch (parser.barcodeType) {
                    case "PDF_417":
                        setType("PDF 417");
                        break;
                    case "AZTEC":
                        setType("Aztec");
                        break;
                    default:
                        setType("QR");
                        break;
                }
                // The pass kind (TICKET, CARD or TEXT) names the icon
                if (parser.barcodeFormat != null) {
                    itemIcon = parser.barcodeFormat.toLowerCase(Locale.US);
                    ItemHelper.setIconImageView(this, buttonIcon, itemIcon);
                }
                return;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Pass could not be read", e);
        }
        Toast.makeText(this, R.string.edit_pass_invalid, Toast.LENGTH_LONG).show();
    }
}
