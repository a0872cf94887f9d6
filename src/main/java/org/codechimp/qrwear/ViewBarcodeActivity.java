/*
 * Shows one stored item, found by a content URI, as a two-page pager, and lets the user edit it,
 * delete it, share it as an image or send it to connected wearable nodes. onCreate takes the URI
 * from the saved state or, if present, the intent extras. Each onResume queries that URI and
 * builds a fresh pager adapter from the row. A GoogleApiClient is connected in onStart and
 * disconnected in onStop, and on each connection it fills nodeList asynchronously. Sending and
 * sharing run only while validBarcode is true, and the barcode page reports that value back
 * through onItemStateChange.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * Implements the adapter's listener so that the barcode page's validity decides whether the send
 * and share actions run.
 */
public class ViewBarcodeActivity extends AppCompatActivity implements ViewBarcodePagerAdapter.ItemStateListener {
    private static final String TAG = "ViewBarcodeActivity";

    private Toolbar toolbar;

    private ImageView imageView;

    private TextView textviewNote;
    private Uri itemUri;


    private GoogleApiClient googleApiClient;
    private ViewPager pager;
    private ViewBarcodePagerAdapter pagerAdapter;

    /**
     * Stays null until the first connected-nodes result arrives; until then toWear returns without
     * sending anything or showing a toast.
     */
    private List<Node> nodeList;

    /**
     * Starts false, so send and share only show the invalid-barcode toast until a page reports a
     * valid barcode.
     */
    private boolean validBarcode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewbarcode);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Any Throwable from installing the toolbar is swallowed so that the screen still
            // opens.
            try {
                setSupportActionBar(toolbar);
            } catch (Throwable ignored) {
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initGoogleApiClient();

        Bundle extras = getIntent().getExtras();

        // The same key is used for the extra that the edit action passes on, so both paths deliver
        // the URI under one name.
        itemUri = (savedInstanceState == null) ? null : (Uri) savedInstanceState
                .getParcelable("vnd.android.cursor.item/item");

        // Intent extras take precedence over the saved state
        if (extras != null)
            itemUri = extras
                    .getParcelable("vnd.android.cursor.item/item");

        pager = findViewById(R.id.pager);
        TabLayout tabIndicator = findViewById(R.id.tabDots);
        // The second argument makes the dot indicator rebuild itself whenever fillData installs a
        // new adapter.
        tabIndicator.setupWithViewPager(pager, true);
    }


    private void initGoogleApiClient() {
        // Built once per activity with only the Wearable API; connect and disconnect follow
        // onStart and onStop.
        this.googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Log.d(TAG, "ConnectionCallback onConnected");
                // Fetches the node list again on every connection, so each onStart refreshes it.
                resolveNodes();
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.d(TAG, "ConnectionCallback onConnectionSuspended");
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                Log.d(TAG, "ConnectionCallback onConnectionFailed");
            }
        }).build();

    }

    private void resolveNodes() {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                // Replaces the whole list; a send made before this callback runs is dropped.
                nodeList = getConnectedNodesResult.getNodes();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects whether connected or not, which also cancels a connect that is still pending.
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume, so changes made in EditActivity are shown on return.
        fillData(itemUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_qrdisplay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_qr_edit:
                Intent edit = new Intent(getBaseContext(), EditActivity.class);
                // Hands the same item URI to the editor under the key that onCreate reads.
                edit.putExtra("vnd.android.cursor.item/item", itemUri);
                startActivity(edit);
                return true;
            case R.id.menu_qr_delete:
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.delete))
                        .content(getString(R.string.delete_prompt_single))
                        .positiveText(getString(R.string.delete))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The row is deleted through the provider before the id is parsed;
                                // a URI ending in /42 gives id 42, and a last segment that is not
                                // numeric throws NumberFormatException at that point, after the
                                // row is already gone.
                                getContentResolver().delete(itemUri, null, null);
                                Long id = Long.valueOf(itemUri.getLastPathSegment());

                                // Starts ItemWearSyncService with its delete action and the
                                // numeric id under the extra "id".
                                Intent deleteItemIntent = new Intent(ItemWearSyncService.ACTION_DELETE_ITEM, null, dialog.getContext(), ItemWearSyncService.class);
                                deleteItemIntent.putExtra("id", id);
                                startService(deleteItemIntent);

                                dialog.dismiss();
                                // Closes the screen, since the item it showed has been deleted.
                                finish();
                            }

                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }

                        })

                        .show();

                return true;
            case R.id.menu_qr_towear:
                toWear(this, itemUri);
                return true;
            case R.id.menu_qr_share:
                shareItem();
                return true;
            case R.id.action_view_help:
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(MobileConstants.helpURL));
                startActivity(webIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Sends the item URI, as a string, to every node in nodeList on the path "/display". Each
     * node's result logs its status and shows the sent toast whatever that status is, so two nodes
     * give two toasts.
     */
    private void toWear(final Context context, final Uri uri) {
        if (validBarcode) {
            if (nodeList == null) {

                return;
            }
            for (Node node : nodeList) {

                // getBytes with no argument encodes using the platform default charset.
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/display", uri.toString().getBytes()).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {

                        Log.d(TAG, "Status: " + sendMessageResult.getStatus().toString());
                        Toast.makeText(context, context.getResources().getString(R.string.to_wear_sent), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_barcode), Toast.LENGTH_SHORT).show();
    }


    private void shareItem() {
        if (validBarcode) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);

            // Resets the share target out of this task when the task is reset from the launcher.
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); // Deprecated in API 21
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Lets the receiving app read the image

            share.setType("image/png");
            // The stream URI is built from the numeric last segment of itemUri; Long.parseLong
            // throws if that segment is not a number.
            share.putExtra(Intent.EXTRA_STREAM, CodeContentProvider.constructUri(Long.parseLong(itemUri.getLastPathSegment())));
            startActivity(share);
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_barcode), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads only the first row. A null cursor does nothing, and an empty one leaves the current
     * title and pager as they are.
     */
    private void fillData(Uri uri) {
        String[] projection = {"title", "type", "data", "note"};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                // The item is gone, so there is nothing to show
                cursor.close();
                return;
            }
            toolbar.setTitle(cursor.getString(cursor
                    .getColumnIndexOrThrow("title")));

            String data = cursor.getString(cursor
                    .getColumnIndexOrThrow("data"));

            String type = cursor.getString(cursor
                    .getColumnIndexOrThrow("type"));

            String note = cursor.getString(cursor
                    .getColumnIndexOrThrow("note"));

            // A new adapter on every call, with this activity as the listener for barcode
            // validity.
            pagerAdapter = new ViewBarcodePagerAdapter(getSupportFragmentManager(), this, data, type, note);
            pager.setAdapter(pagerAdapter);

            // Always close the cursor
            cursor.close();
        }
    }

    @Override
    public void onItemStateChange(boolean valid) {
        // Called from the barcode page; the stored value gates toWear and shareItem.
        this.validBarcode = valid;
    }
}
