/*
 * Defines the item table's name, columns and schema, and brings older databases up to the current
 * schema. onCreate builds the full table in one statement, while onUpgrade replays only the steps
 * newer than oldVersion. Each step is an ALTER TABLE that adds a column with the same type and
 * default that TABLE_CREATE gives it, so fresh and upgraded tables end up alike.
 */
package org.codechimp.qrwear.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * Item DataBase Table Class
 */
public class ItemTable {

	// Database table
	public static final String TABLE_ITEMS = "item";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_STARRED = "starred";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_LABELID = "label_id";
	public static final String COLUMN_NOTE = "note";

	// Database creation SQL statement
	private static final String TABLE_CREATE = "create table " + TABLE_ITEMS
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_TITLE + " text not null," + COLUMN_TYPE + " text not null,"
			+ COLUMN_DATA + " text not null," + COLUMN_STARRED + " integer not null DEFAULT 0,"
			+ COLUMN_ICON + " text not null DEFAULT 'qr',"
			+ COLUMN_LABELID + " integer not null DEFAULT 0,"
			+ COLUMN_NOTE + " text not null DEFAULT ''"
			+ ");";

	/**
	 * Called by DatabaseHelper when needed to create 
	 */
	public static void onCreate(SQLiteDatabase database) {
		// Creates the table with every column, including those that onUpgrade adds to older
		// tables.
		database.execSQL(TABLE_CREATE);
	}

	/**
	 * Called by DatabaseHelper when needed to upgrade
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				
		// Add favourites field
		if(oldVersion < 9)
			database.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD COLUMN " + COLUMN_STARRED + " integer not null DEFAULT 0");
		
		// Add icon field
		if(oldVersion < 11) {
			// Steps are cumulative and run in version order: from oldVersion 10, starred is
			// skipped while icon, label_id and note are added. The column is added before the
			// UPDATEs below, which backfill icons from the stored type text; rows whose type
			// matches none of them keep the default 'qr'.
			database.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD COLUMN " + COLUMN_ICON + " text not null DEFAULT 'qr'");
			// Type values are matched exactly as stored, with case and spaces, e.g. 'Contact
			// vCard' gets 'contact' and 'PDF 417' gets 'pdf417'.
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='text' WHERE " + COLUMN_TYPE + "='Text'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='contact' WHERE " + COLUMN_TYPE + "='Contact vCard'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='card' WHERE " + COLUMN_TYPE + "='Card'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='ticket' WHERE " + COLUMN_TYPE + "='Ticket'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='url' WHERE " + COLUMN_TYPE + "='URL'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='email' WHERE " + COLUMN_TYPE + "='Email'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='phone' WHERE " + COLUMN_TYPE + "='Phone'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='sms' WHERE " + COLUMN_TYPE + "='SMS'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='qr' WHERE " + COLUMN_TYPE + "='QR'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='aztec' WHERE " + COLUMN_TYPE + "='Aztec'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='pdf417' WHERE " + COLUMN_TYPE + "='PDF 417'");
			// Every linear barcode type shares the 'barcode' icon, matching the image
			// setTypeImageView picks for them.
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='barcode' WHERE " + COLUMN_TYPE + "='UPCA Barcode US'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='barcode' WHERE " + COLUMN_TYPE + "='EAN13 Barcode EU'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='barcode' WHERE " + COLUMN_TYPE + "='Code128 Barcode'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='barcode' WHERE " + COLUMN_TYPE + "='Code39 Barcode'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='barcode' WHERE " + COLUMN_TYPE + "='Codabar'");
			database.execSQL("UPDATE " + TABLE_ITEMS + " SET " + COLUMN_ICON + "='barcode' WHERE " + COLUMN_TYPE + "='ITF Barcode'");
		}
		
		// Add Labels field
		if(oldVersion < 12)
			database.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD COLUMN " + COLUMN_LABELID + " integer not null DEFAULT 0");

		// Add Note field
		if(oldVersion < 13)
			database.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD COLUMN " + COLUMN_NOTE + " text not null DEFAULT ''");
	}

}
