/*
 * Wear list of barcode items and labels read from the item content provider. With no labelId extra
 * (the top level), it loads all labels first and then the items whose label_id is 0, and merges
 * them into one adapter. With a label id, it loads only that label's items. Tapping an item
 * renders its barcode and opens ItemViewActivity; tapping a label opens another instance of this
 * activity for that label. A Play services client, connected in onResume, looks for a reachable
 * phone with the companion capability and, if none is found, opens PhoneAppNoticeActivity and
 * finishes.
 */
package org.codechimp.qrwear;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lge.wearable.ObstructionHelper;

import java.util.Set;

import org.codechimp.qrwear.common.BarcodeUtils;
import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemContentProvider;
import org.codechimp.qrwear.common.Label;

public class ItemListActivity extends WearableActivity implements ItemListAdapter.ItemClickListeners,
		LoaderManager.LoaderCallbacks<Cursor>, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener {

	/**
	 * Items include label_id and labels do not; ItemListAdapter tells the two row kinds apart by
	 * whether that column exists.
	 */
	private static final String[] projectionItems = new String[] { "_id", "title", "type",
			"data", "starred", "icon", "label_id", "note" };
	private static final String[] projectionLabels = new String[] { "_id", "label" };

	/**
	 * This is the key inside the loader bundle, whereas LABEL_ID is the key of the intent extra.
	 */
	private static final String ARG_LABEL_ID = "label_id";
	private static final String LIST_POSITION = "list_position";

	private static final String LABEL_ID = "labelId";

	/**
	 * Holds the finished labels cursor until the items loader finishes, when it is merged after
	 * the item rows.
	 */
	private Cursor labelCursor;

	private static final String CAPABILITY_PHONE_APP = "verify_remote_qrwear_phone_app";

	private static final String TAG = "ItemListActivity";

	private static final int ITEMS_LOADER_ID = 1;// loader ids
	private static final int LABELS_LOADER_ID = 2;

	EmptyWearableRecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	SnapHelper snapHelper;
	private GoogleApiClient googleApiClient;
	/**
	 * Stays null when the capability lookup returns no nodes, which sends the user to the notice
	 * screen.
	 */
	private Node androidPhoneNodeWithApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		setContentView(R.layout.activity_list);

		TextView emptyView = (TextView) findViewById(R.id.emptyView);
		recyclerView = (EmptyWearableRecyclerView) findViewById(R.id.itemList);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setEmptyView(emptyView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setEdgeItemsCenteringEnabled(true);

		// Only round screens get the callback that shrinks rows away from the centre; square
		// screens use the plain wearable manager.
		if (getResources().getConfiguration().isScreenRound()) {
			final CustomScrollingLayoutCallback customScrollingLayoutCallback = new CustomScrollingLayoutCallback();
			WearableLinearLayoutManager wearableLinearLayoutManager = new WearableLinearLayoutManager(this, customScrollingLayoutCallback);
			recyclerView.setLayoutManager(wearableLinearLayoutManager);
		} else {
			recyclerView.setLayoutManager(new WearableLinearLayoutManager(this));
		}

		snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		fillData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The capability listener is added only in onConnected, so it is removed only while the
		// client is connected.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			Wearable.CapabilityApi.removeCapabilityListener(googleApiClient, this, CAPABILITY_PHONE_APP);
			googleApiClient.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		// googleApiClient is assigned in onCreate, so it is never null here.
		googleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// The listener catches later capability changes, and checkIfPhoneHasApp fetches the
		// current state once.
		Wearable.CapabilityApi.addCapabilityListener(googleApiClient, this, CAPABILITY_PHONE_APP);
		checkIfPhoneHasApp();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended(): connection to location client suspended: " + cause);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		Log.e(TAG, "onConnectionFailed(): " + result);
	}

	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
		Log.d(TAG, "onCapabilityChanged(): " + capabilityInfo);

		androidPhoneNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());
		verifyNodeAndUpdateUI();
	}

	private void checkIfPhoneHasApp() {
		Log.d(TAG, "checkIfPhoneHasApp()");
		// FILTER_REACHABLE limits the result to phones reachable right now.
		PendingResult<CapabilityApi.GetCapabilityResult> pendingResult = Wearable.CapabilityApi.getCapability(googleApiClient,
				CAPABILITY_PHONE_APP, CapabilityApi.FILTER_REACHABLE);

		pendingResult.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
			@Override
			public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
				Log.d(TAG, "onResult(): " + getCapabilityResult);

				if (getCapabilityResult.getStatus().isSuccess()) {
					CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
					androidPhoneNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());
					verifyNodeAndUpdateUI();
				} else {
					Log.d(TAG, "Failed CapabilityApi: " + getCapabilityResult.getStatus());
				}
			}
		});
	}

	private void verifyNodeAndUpdateUI() {
		// When a phone is found, nothing happens and the list stays open.
		if (androidPhoneNodeWithApp == null) {
			Log.d(TAG, "Phone App Missing");

			startActivity(new Intent(this, PhoneAppNoticeActivity.class));
			this.finish();
		}
	}

	/**
	 * Returns the last node met while iterating the set, or null for an empty set.
	 */
	private Node pickBestNodeId(Set<Node> nodes) {
		Log.d(TAG, "pickBestNodeId(): " + nodes);
		Node bestNodeId = null;
		// Pick the last node in the set
		for (Node node : nodes) {
			bestNodeId = node;
		}
		return bestNodeId;
	}

	@Override
	public void onItemClick(int position, Object item) {

		// If it's a barcode
		if (item instanceof Item) {
			Item barcodeItem = (Item) item;

			// Any exception from the obstruction lookup, such as a property that does not parse as
			// a float, leaves this false.
			boolean obstructionAvailable = false;
			try {
				obstructionAvailable = !ObstructionHelper.getObstructionRect().isEmpty();
			} catch (Exception e) {
				// obstruction info not available
			}

			final BarcodeUtils barcodeUtils = new BarcodeUtils(ItemListActivity.this);
			// Renders the barcode at size 400 for the wear device, passing whether the display has
			// an obstructed area.
			final Bitmap bitmap = barcodeUtils.generateBitmap(barcodeItem.itemData, barcodeItem.itemType,
					400, BarcodeUtils.Device.wear, obstructionAvailable);

			Intent detailIntent;
			// A null bitmap means the data could not be encoded, so the detail screen gets only an
			// error text and shows it as a toast.
			if (bitmap != null) {
				detailIntent = new Intent(ItemListActivity.this, ItemViewActivity.class);
				detailIntent.putExtra("title", barcodeItem.itemTitle);
				detailIntent.putExtra("data", barcodeItem.itemData);
				detailIntent.putExtra("note", barcodeItem.itemNote);
				detailIntent.putExtra("barcode_image", bitmap);
			} else {
				detailIntent = new Intent(ItemListActivity.this, ItemViewActivity.class);
				detailIntent.putExtra("barcode_error", getString(R.string.code_invalid));
			}
			// With CLEAR_TOP, an ItemViewActivity already running in the task receives the intent
			// through onNewIntent.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(detailIntent);
		}
		// Else we drill down on label
		else if (item instanceof Label) {

			Label label = (Label) item;

			// The new instance's fillData sees a non-zero labelId and loads only that label's
			// items.
			Intent listIntent = new Intent(ItemListActivity.this, ItemListActivity.class);
			listIntent.putExtra(LABEL_ID, label.labelId);
			startActivity(listIntent);
		}
	}

	private void fillData() {
		// This keeps a label page from merging in a labels cursor; only the top level sets it,
		// through the labels loader.
		labelCursor = null;// clear cache

		// A missing extra yields 0, which selects the top-level path.
		final Long labelId = getIntent().getLongExtra(LABEL_ID, 0);
		final Bundle bundle;
		if (labelId == 0) {
			bundle = null;
			// top level list, load labels first and then the items
			getLoaderManager().initLoader(LABELS_LOADER_ID, bundle, this);
		} else {
			bundle = new Bundle();
			bundle.putLong(ARG_LABEL_ID, labelId);
			getLoaderManager().initLoader(ITEMS_LOADER_ID, bundle, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		switch (id) {
			case ITEMS_LOADER_ID:
				// At the top level the items loader is started with null args, so labelId is 0 and
				// the query matches unlabelled items.
				final long labelId = (args != null && args.containsKey(ARG_LABEL_ID)) ? args.getLong(ARG_LABEL_ID, 0) : 0;
				String where = "label_id=?";

				String sort = "starred DESC, title";
				String[] params = new String[] { String.valueOf(labelId) };

				loader = new CursorLoader(this, ItemContentProvider.CONTENT_ITEMS_URI, projectionItems, where, params, sort);
				break;
			case LABELS_LOADER_ID:
				String sortLabel = "label";
				loader = new CursorLoader(this, ItemContentProvider.CONTENT_LABELS_URI, projectionLabels, null, null, sortLabel);
				break;
			default:
				break;
		}
		if (loader != null) {
			// forceLoad starts the query right away for whichever loader was built; an unknown id
			// returns null.
			loader.forceLoad();
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();
		switch (id) {
			case ITEMS_LOADER_ID:
				ItemListAdapter listAdapter = null;
				if (labelCursor != null) {
					// Item rows come first and label rows after them, which matches the
					// item-then-label position order in ItemListAdapter.
					MergeCursor mc = new MergeCursor(new Cursor[] { data, labelCursor });
					listAdapter = new ItemListAdapter(this.getBaseContext(), mc, this);
				} else if (data != null) {
					listAdapter = new ItemListAdapter(this.getBaseContext(), data, this);
				}
				if (listAdapter != null) {
					recyclerView.setAdapter(listAdapter);
				}

				// nothing to show, request a resync
				if ((data == null || data.getCount() == 0) && (labelCursor == null || labelCursor.getCount() == 0)) {
					startService(new Intent(SyncRequestService.ACTION_RESYNC, null, this, SyncRequestService.class));
				}
				break;
			case LABELS_LOADER_ID:
				labelCursor = data;
				// Items are loaded only after the labels arrive, so labelCursor is set before the
				// merge above.
				getLoaderManager().initLoader(ITEMS_LOADER_ID, null, this);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Nothing is released here because ItemListAdapter copies every row into lists in its
		// constructor and keeps no cursor.
		switch (loader.getId()) {
			case ITEMS_LOADER_ID:
				break;
			case LABELS_LOADER_ID:
				break;
		}
	}

}
