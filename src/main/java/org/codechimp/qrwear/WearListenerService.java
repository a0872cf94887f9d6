/*
 * Runs on the watch and reacts to traffic from the paired phone over the Wearable data layer.
 * "/display" and "/notification" messages carry a content URI as text; the item it names is loaded
 * through the content resolver, drawn as a 400-pixel barcode and shown in ItemViewActivity, either
 * at once or through a notification chosen by stored preferences. Data events under /settings,
 * /label and /item copy phone-side changes into local SharedPreferences and the item and label
 * tables. The notification preferences read while handling messages are the same keys that
 * updateSettings writes.
 */
package org.codechimp.qrwear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.WearableListenerService;

import org.codechimp.qrwear.common.BarcodeUtils;
import org.codechimp.qrwear.common.Item;
import org.codechimp.qrwear.common.ItemContentProvider;

public class WearListenerService extends WearableListenerService {
	private static final String TAG = "WearListenerService";
	/**
	 * A fixed ID means each new notification replaces the previous one instead of stacking beside
	 * it.
	 */
	public static final int NOTIFICATION_ID = 10003;

	/**
	 * Columns requested by loadItem; the cursor given to Item.fromCursor holds only these.
	 */
	private static final String[] projectionItems = { "_id", "title", "type", "data", "starred", "icon",
			"label_id", "note" };

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

		// Paths are matched exactly, and the payload bytes are decoded with the platform default
		// charset into a URI string.
		String path = messageEvent.getPath();
		byte[] data = messageEvent.getData();
		
		if (path.equals("/display")) {
			Log.d(TAG, "Item received");
			
			// A URI that matches no row yields null, which falls through to the error page below.
			Item item = loadItem(Uri.parse(new String(data)));
			if (item != null) {
				Bitmap bitmap = new BarcodeUtils(this).generateBitmap(item.itemData, item.itemType, 400, BarcodeUtils.Device.wear);
				startActivity(createBarcodeIntent(bitmap, item));
			} else {
				// The null bitmap makes createBarcodeIntent build the error intent, so the null
				// item is never read.
				startActivity(createBarcodeIntent(null, item));
			}
		}
		
		if (path.equals("/notification")) {
			Log.d(TAG, "Notification received - " + new String(data));
			Uri itemUri = Uri.parse(new String(data));
		
			// An id of -1 carries no item, show the error page
			if (itemUri.getLastPathSegment().equals("-1"))
				startActivity(createBarcodeIntent(null, null));
			else {

				// The notification flow only vibrates or posts a notification once an item has
				// actually loaded; otherwise the error page opens directly.
				Item itemNotification = loadItem(itemUri);
				if (itemNotification != null) {
					Bitmap bitmap = new BarcodeUtils(this).generateBitmap(itemNotification.itemData, itemNotification.itemType, 400,
						BarcodeUtils.Device.wear);
	
					// "f" opens the barcode at once; any other value, including the default "c",
					// posts a notification instead.
					if (getNotificationMethod().equals("f")) {
						// The pattern is a 0 ms delay and a 500 ms buzz, and the -1 index means it
						// does not repeat.
						if (getNotificationVibrate()) {
							((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 500},-1);
						}
						startActivity(createBarcodeIntent(bitmap, itemNotification));
					} else {
						// On API 24 and up a plain tap-to-open notification is used; older systems
						// get the paged Wear 1 layout.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							showNotificationWear2(this, itemNotification, bitmap);
						} else {
							showNotificationWear1(this, itemNotification, bitmap);
						}
					}
				} else {
					startActivity(createBarcodeIntent(null, itemNotification));
				}
			}
		}
	}

	/**
	 * Defaults here match those in updateSettings, so behaviour is the same before any settings
	 * have synced.
	 */
	private boolean getNotificationVibrate() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefNotificationVibrate", true);
	}

	private String getNotificationMethod() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("prefNotificationMethod", "c");
	}



	/**
	 * Returns null when the provider gives no cursor or the cursor is empty; only the first row is
	 * read, and the cursor is closed before returning.
	 */
	private Item loadItem(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, projectionItems, null, null, null);
		if (cursor == null)
			return null;

		// On an empty cursor moveToFirst fails and isAfterLast reports true, which is why it is
		// checked before fromCursor.
		cursor.moveToFirst();
		Item item = cursor.isAfterLast() ? null : Item.fromCursor(cursor);
		cursor.close();

        return item;
	}
	/**
	 * Creating an Intent to show the barcode.
	 *
	 * @param barcodeImage the Barcode to display
	 * @param item           the Item whose details are shown
	 * @return               intent of display barcode page
	 */
	private Intent createBarcodeIntent(@Nullable Bitmap barcodeImage, @Nullable Item item) {
		Intent intentBarcode;

		// Whether the bitmap is null decides between the barcode page and the error page; item
		// extras are added only when an item is given as well.
		if (barcodeImage != null) {
			intentBarcode = new Intent(this, ItemViewActivity.class);
			if (item != null) {
				intentBarcode.putExtra("title", item.itemTitle);
				intentBarcode.putExtra("data", item.itemData);
				intentBarcode.putExtra("note", item.itemNote);
			}
			// The bitmap is sent as a Parcelable extra, so the whole image travels inside the
			// intent.
			intentBarcode.putExtra("barcode_image", barcodeImage);
		} else {
			intentBarcode = new Intent(this, ItemViewActivity.class);
			intentBarcode.putExtra("barcode_error", getString(R.string.code_invalid));
		}

		// NEW_TASK is required because the activity is started from a Service context; CLEAR_TOP
		// reuses an existing ItemViewActivity and drops any activities above it.
		intentBarcode.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intentBarcode;
	}

	/**
	 * Show notification on Android Wear 1, with weird bundled pages.
	 *
	 * @param context       context 
	 * @param item          The Item to display in notification text
	 * @param barcodeImage       The barcode to display on page
	 */
	private void showNotificationWear1(Context context, Item item, Bitmap barcodeImage) {
		// The barcode is shown through a second, content-less notification attached as a page,
		// whose display intent fills the screen and keeps it on for 300000 ms, or five minutes.
		Intent intentBarcode = createBarcodeIntent(barcodeImage, item);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(item.itemTitle);

		if (getNotificationVibrate()) {
			notificationBuilder.setVibrate(new long[]{0, 500});
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so its
		// extras are overwritten with the newest item's title, data and bitmap.
		PendingIntent pendingIntentBarcode = PendingIntent.getActivity(context, 0, intentBarcode,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notifyPageQR = new NotificationCompat.Builder(context)
				.extend(new NotificationCompat.WearableExtender()
						.setDisplayIntent(pendingIntentBarcode)
						.setHintShowBackgroundOnly(true)
						.setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_FULL_SCREEN)
						.setHintScreenTimeout(300000)
				).build();

		Notification notification = notificationBuilder.extend(
				new NotificationCompat.WearableExtender()
						.setContentIntentAvailableOffline(true)
						.addPage(notifyPageQR)
		).build();

		NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Show a notification on a Wear 2 device. The notification when pressed creates an Activity
	 * with the Barcode to display as a result
	 *
	 * @param context        context
	 * @param item           The Item to display to user
	 * @param barcodeImage        The Barcode to display on new page
	 */
	private void showNotificationWear2(Context context, Item item, Bitmap barcodeImage) {
		// Unlike the Wear 1 version, the barcode is reached only by tapping the notification,
		// which fires the content intent set below.
		Intent intentBarcode = createBarcodeIntent(barcodeImage, item);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(item.itemTitle);

		if (getNotificationVibrate()) {
			notificationBuilder.setVibrate(new long[] { 0, 500 });
		}

		// Same request code and flag as in the Wear 1 path, so tapping an older notification opens
		// the latest item.
		PendingIntent pendingIntentBarcode = PendingIntent.getActivity(context, 0, intentBarcode,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder.setContentIntent(pendingIntentBarcode);

		Notification notification = notificationBuilder.build();

		NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
	}


	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		Log.d(TAG, "onDataChanged: " + dataEventBuffer + " for " + getPackageName());

		// Loop through the set of data items changed.
		for (DataEvent event : dataEventBuffer) {
			Uri uri = event.getDataItem().getUri();
			Log.d(TAG, "onDataChanged(): Received a data item change with uri: " + uri.toString());

			if (uri.getPath().startsWith("/settings")) {
				updateSettings(event.getDataItem());
			} else if (uri.getPath().startsWith("/label")) {
				if (event.getType() == DataEvent.TYPE_DELETED) {
					// The row id is the last URI segment, for example "/label/7" deletes the label
					// with _id 7.
					deleteLabel(uri.getLastPathSegment());
				} else if (event.getType() == DataEvent.TYPE_CHANGED) {
					updateLabel(event.getDataItem());
		  		}
			} else if (uri.getPath().startsWith("/item")) {
				if (event.getType() == DataEvent.TYPE_DELETED) {
					deleteItem(uri.getLastPathSegment());
				} else if (event.getType() == DataEvent.TYPE_CHANGED) {
					updateItem(event.getDataItem());
		  		}
			}
		}
	}

	private void updateItem(DataItem dataItem) {
		// Keys missing from the DataMap come back as 0 or null, and those values are written as
		// they are.
		DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

		Long id = dataMap.getLong("id");
		String title = dataMap.getString("title");
		String type = dataMap.getString("type");
		String data = dataMap.getString("data");
		String note = dataMap.getString("note");
		String icon = dataMap.getString("icon");
		int starred = dataMap.getInt("starred");
		// The phone sends this under "labelid", but it is stored in the "label_id" column.
		Long labelId = dataMap.getLong("labelid");

		ContentValues values = new ContentValues();
		// The phone's id is kept as _id, so deleteItem can later match it against the last segment
		// of the data item URI.
		values.put("_id", id);
		values.put("title", title);
		values.put("type", type);
		values.put("data", data);
		values.put("note", note);
		values.put("icon", icon);
		values.put("starred", starred);
		values.put("label_id", labelId);
		values.put(ItemContentProvider.SQL_INSERT_OR_REPLACE, true);

		getContentResolver().insert(ItemContentProvider.CONTENT_ITEMS_URI, values);
	}

	private void deleteItem(String lastPathSegment) {
		// The id stays a string; for "/item/42" the rows with _id 42 are deleted.
		getContentResolver().delete(ItemContentProvider.CONTENT_ITEMS_URI, "_id=?",
				new String[] { lastPathSegment });
	}

	private void updateLabel(DataItem dataItem) {
		DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

		Long id = dataMap.getLong("id");
		String title = dataMap.getString("title");

		ContentValues values = new ContentValues();
		values.put("_id", id);
		// The incoming title fills the "label" column.
		values.put("label", title);
		values.put(ItemContentProvider.SQL_INSERT_OR_REPLACE, true);

		getContentResolver().insert(ItemContentProvider.CONTENT_LABELS_URI, values);
	}

	private void deleteLabel(String lastPathSegment) {
		getContentResolver().delete(ItemContentProvider.CONTENT_LABELS_URI, "_id=?",
				new String[] { lastPathSegment });
	}

	private void updateSettings(DataItem dataItem) {
		Log.d(TAG,"updateSettings(): DataItem=" + dataItem.getUri());

		// The DataMap is copied through PutDataMapRequest before its values are read.
		DataMap map = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(dataItem)).getDataMap();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// We only save those ones we're interested in
		editor.putBoolean("prefFullBrightness", map.getBoolean("prefFullBrightness", true));
		// Each missing key resets its preference to the default rather than keeping the old stored
		// value.
		editor.putBoolean("prefDimming", map.getBoolean("prefDimming", false));
		editor.putBoolean("prefRotation", map.getBoolean("prefRotation", false));
		editor.putBoolean("prefTapToRotate", map.getBoolean("prefTapToRotate", false));
		editor.putBoolean("prefNotificationVibrate", map.getBoolean("prefNotificationVibrate", true));
		editor.putString("prefNotificationMethod", map.getString("prefNotificationMethod", "c"));
		// apply writes in the background, so a message arriving right after may still read the
		// earlier values only if it reads from disk, since the in-memory preferences update at
		// once.
		editor.apply();
	}
}
