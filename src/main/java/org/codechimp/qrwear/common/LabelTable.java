package org.codechimp.qrwear.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * Label DataBase table class.
 */

public class LabelTable {

	// Database table
	public static final String TABLE_LABELS = "label";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LABEL = "label";

	// Database creation SQL statement
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_LABELS
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_LABEL + " text not null" + ");";

	// Delete label trigger, when a label is deleted we must remove its reference
	// in the items also
	private static final String TRIGGER_CREATE = "CREATE TRIGGER label_delete_trigger "
		+ "BEFORE DELETE ON " + TABLE_LABELS + " BEGIN "
		+ "UPDATE "	+ ItemTable.TABLE_ITEMS + " SET " + ItemTable.COLUMN_LABELID + "=0 WHERE " + ItemTable.COLUMN_LABELID + "=OLD." + COLUMN_ID + "; " 
		+ "END";

	/**
	 * Called by DatabaseHelper when needed to create the tables
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
		// The trigger runs before each label row is deleted and sets label_id to 0 on the items
		// that point to that label.
		database.execSQL(TRIGGER_CREATE);
	}

	/**
	 * Called by DatabaseHelper when needed to upgrade the tables
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Create label table if needed (older version did not support)
		if (oldVersion < 12) {
			// Databases below version 12 had no label table; ItemTable adds label_id at the same
			// version. The trigger name is fixed, so this block must run only once per database.
			database.execSQL(TABLE_CREATE);
			database.execSQL(TRIGGER_CREATE);
		}
	}
}
