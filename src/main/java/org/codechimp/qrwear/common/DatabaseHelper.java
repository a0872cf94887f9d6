package org.codechimp.qrwear.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens main.db, creating or upgrading its tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "main.db";
	private static final int DATABASE_VERSION = 13;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		ItemTable.onCreate(database);
		LabelTable.onCreate(database);
	}

	/**
	 * Items first: the label table's trigger refers to the item table's label_id column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		ItemTable.onUpgrade(database, oldVersion, newVersion);
		LabelTable.onUpgrade(database, oldVersion, newVersion);
	}
}
