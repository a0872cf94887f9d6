/*
 * Sets an ImageView's drawable by resource name, either a stored icon name or one derived from an
 * item type string, and stores that name in the view's tag so callers can read back which image is
 * shown.
 */
package org.codechimp.qrwear.common;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Item Helper class
 */
public class ItemHelper {

	private static final String TAG = "ItemHelper";

	/**
	 * Helper method to set the item image from its icon name
	 */
	public static void setIconImageView(Context context, ImageView itemImage, String itemIcon) {
		// getIdentifier looks the name up among this package's drawables, e.g. "wifi" resolves to
		// the drawable named wifi.
		itemImage.setImageResource(context.getResources().getIdentifier(itemIcon,
				"drawable", context.getPackageName()));
		itemImage.setTag(itemIcon);
	}

	/**
	 * Helper method to set the item image from its type
	 */
	public static void setTypeImageView(Context context, ImageView itemImage, String itemType) {
		ItemTypes type = ItemTypes.QR;
		String typeImage = "pdf417";
		
		try {
			// Normalises stored type strings to enum names, e.g. "Contact vCard" becomes
			// "CONTACTVCARD" and "PDF 417" becomes "PDF417"; an unknown or null string lands in
			// the catch, is logged, and leaves QR, so the image is "qr".
			type = ItemTypes.valueOf(itemType.toUpperCase(Locale.US).replaceAll("\\s+",""));
		} catch(Exception ex) {
			String err = String.format("Unknown type %s", itemType);
			
			Log.e(TAG, err);
		}
		
		// Several types share an image: all linear barcodes map to "barcode" and both PDF417 kinds
		// map to "pdf417".
		switch(type) {
			case LABEL:
				typeImage = "label";
				break;
			case TICKET:
				typeImage = "ticket";
				break;
			case QR:
				typeImage = "qr";
				break;
			case URL:
				typeImage = "url";
				break;
			case TEXT:
				typeImage = "text";
				break;
			case EMAIL:
				typeImage = "email";
				break;
			case PHONE:
				typeImage = "phone";
				break;
			case SMS:
				typeImage = "sms";
				break;
			case CARD:
				typeImage = "card";
				break;
			case PDF417:
				typeImage = "pdf417";
				break;
			case PDF417LONG:
				typeImage = "pdf417";
				break;
			case UPCABARCODEUS:
				typeImage = "barcode";
				break;
			case EAN13BARCODEEU:
				typeImage = "barcode";
				break;
			case DATAMATRIX:
				typeImage = "datamatrix";
				break;
			case CONTACTVCARD:
				typeImage = "contact";
				break;
			case CODE128BARCODE:
				typeImage = "barcode";
				break;
			case CODE39BARCODE:
				typeImage = "barcode";
				break;
			case CODABAR:
				typeImage = "barcode";
				break;
			case ITFBARCODE:
				typeImage = "barcode";
				break;
			case STARBUCKS:
				typeImage = "coffee";
				break;
			case WIFI:
				typeImage = "wifi";
				break;
			case AZTEC:
				typeImage = "aztec";
				break;
			default:
				typeImage = "qr";
		}
		
		itemImage.setImageResource(context.getResources().getIdentifier(typeImage,
				"drawable", context.getPackageName()));
		itemImage.setTag(typeImage);
	}
}
