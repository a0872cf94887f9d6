/*
 * Lists the item kinds; stored type strings map to these names once uppercased with spaces
 * removed, as in ItemHelper.
 */
package org.codechimp.qrwear.common;

/**
 * Types of item supported
 */

public enum ItemTypes {
	LABEL, TEXT, URL, EMAIL, PHONE, SMS, CARD, TICKET, QR, AZTEC, DATAMATRIX, PDF417, 
	UPCABARCODEUS, EAN13BARCODEEU, CODE128BARCODE, CONTACTVCARD, CODE39BARCODE, CODABAR,
	ITFBARCODE, STARBUCKS, WIFI, PDF417LONG
}
