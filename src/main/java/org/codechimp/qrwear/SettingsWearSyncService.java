/*
 * Pushes the phone's Wear-related settings to the paired watch as one data item at the /settings
 * path. Each start intent is handled on the worker thread: the GoogleApiClient built in onCreate
 * is connected with a blocking call, and only the sync-all action then reads six preferences with
 * their defaults, adds a timestamp and puts the map. The client is disconnected when the service
 * is destroyed.
 */
package org.codechimp.qrwear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Handles syncing of settings from the mobile device to the wear device via the Google APIs.
 */
public class SettingsWearSyncService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "SettingsWearSyncService";

	/**
	 * Starts the synchronization of settings to the wear device
	 */
	public static final String ACTION_SYNC_ALL_SETTINGS = "org.codechimp.qrwear.action.SYNC_ALL_SETTINGS";
	
	private GoogleApiClient mGoogleApiClient;
	
	public SettingsWearSyncService() {
		super("SettingsWearSyncService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Built once per service instance and reused for every queued intent; the actual
		// connection is made per intent in onHandleIntent.
		mGoogleApiClient = new GoogleApiClient.Builder( this )
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

	}
	
	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, so blocking is allowed here. blockingConnect waits at most 2
	 * seconds, and a failed connection is detected later through isConnected rather than thrown.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Block on max connectionTimeout for the client.
		mGoogleApiClient.blockingConnect(2000, TimeUnit.MILLISECONDS);
		
		final String action = intent.getAction();

		Log.d(TAG, "Handling " + action);
		
		// Start the syncing
		if (ACTION_SYNC_ALL_SETTINGS.equals(action)) {
			syncAllSettings(this);
		}	
	}
	
	private void syncAllSettings(Context context) {
		// With no connection nothing is sent; this run only logs and returns.
		if (!mGoogleApiClient.isConnected()) {
			Log.e(TAG, "Failed to send data item since there was no connectivity to Google API Client");
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The defaults given here are what the watch receives for any preference the phone has
		// never stored.
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/settings");
		dataMapRequest.getDataMap().putBoolean("prefFullBrightness",prefs.getBoolean("prefFullBrightness",true));
		dataMapRequest.getDataMap().putBoolean("prefDimming",prefs.getBoolean("prefDimming",false));
		dataMapRequest.getDataMap().putBoolean("prefRotation",prefs.getBoolean("prefRotation",false));
		dataMapRequest.getDataMap().putBoolean("prefTapToRotate",prefs.getBoolean("prefTapToRotate",false));
		dataMapRequest.getDataMap().putBoolean("prefNotificationVibrate",prefs.getBoolean("prefNotificationVibrate",true));
		dataMapRequest.getDataMap().putString("prefNotificationMethod",prefs.getString("prefNotificationMethod","c"));

		// The timestamp changes on every put, so the data item always differs from the last one
		// and the watch sees a change even when no setting changed.
		dataMapRequest.getDataMap().putString("timestamp", String.valueOf(System.currentTimeMillis()));
		PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
		// putDataItem completes asynchronously; the callback only logs whether the put succeeded.
		Wearable.DataApi.putDataItem(mGoogleApiClient, putDataRequest)
				.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
					@Override
					public void onResult(DataApi.DataItemResult result) {
						Log.d(TAG, "shareSettings(): Sending settings success:" + result.getStatus().isSuccess());
					}
				});
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, "Connected to Google Api Service");

	}
	
	/**
	 * Only logs at debug level; syncAllSettings relies on isConnected to detect a failed
	 * connection.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, "Disconnected from Google Api Service");

	}

}
