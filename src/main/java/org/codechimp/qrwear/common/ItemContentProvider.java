/*
 * Exposes the item and label tables through content URIs, mapping each URI to a table and an
 * optional id or label filter. A static UriMatcher turns a URI into one of five codes, and query,
 * insert, update and delete each switch on that code, throwing IllegalArgumentException for
 * anything unmatched. All four share the one DatabaseHelper held in a field, which onCreate
 * creates and resetDatabase replaces. Every write posts a change notification after it runs, and
 * query ties each cursor to its request URI so those notifications reach open cursors.
 */
package org.codechimp.qrwear.common;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Content Provider for Items
 */

public class ItemContentProvider extends ContentProvider {
	// database
	private DatabaseHelper database;

	private static final String TAG = "ItemContentProvider";
	
	/**
	 * Pseudo-column a caller may put into ContentValues for insert; when true the row is written
	 * with SQLite REPLACE instead of INSERT, and the key is stripped before it reaches the
	 * database.
	 */
	public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

	// Used for the UriMatcher
	private static final int ITEM = 10;
	private static final int ITEM_ID = 20;
	
	private static final int LABEL = 30;
	private static final int LABEL_ID = 40;
	
	/**
	 * Matches "labelitems/<labelId>" and is read-only: only query handles it, returning the items
	 * whose label_id equals that id.
	 */
	private static final int LABELITEMS_ID = 50;

	public static final String AUTHORITY = "org.codechimp.qrwear.itemcontentprovider";

	private static final String BASE_PATH_ITEMS = "items";
	public static final Uri CONTENT_ITEMS_URI = Uri.parse("content://" + AUTHORITY
		      + "/" + BASE_PATH_ITEMS);
	
	private static final String BASE_PATH_LABELS = "labels";
	public static final Uri CONTENT_LABELS_URI = Uri.parse("content://" + AUTHORITY
		      + "/" + BASE_PATH_LABELS);
	
	private static final String BASE_PATH_LABELITEMS = "labelitems";

	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/item";
	public static final String CONTENT_ITEMS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			   + "/items";

	public static final String CONTENT_LABEL_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
		+ "/label";
	public static final String CONTENT_LABELS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			   + "/labels";
	public static final String CONTENT_LABELITEMS_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			   + "/labelitems";
	

	 /**
	  * Builds the single-row URI for an item, e.g. id 5 gives ".../items/5", which the matcher
	  * maps to ITEM_ID.
	  */
	 public static Uri constructItemUri(long id) {
		 return Uri.parse(CONTENT_ITEMS_URI + "/" + id);
	 }
	 
	 public static Uri constructLabelUri(long id) {
		 return Uri.parse(CONTENT_LABELS_URI + "/" + id);
	 }
	
	/**
	 * The "#" patterns accept only a numeric last segment, so ids taken from a matched URI are
	 * digits when they are spliced into the where clauses below.
	 */
	private static final UriMatcher uriMatcher;
	static {
	    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_ITEMS, ITEM);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_ITEMS + "/#",  ITEM_ID);
		
		uriMatcher.addURI(AUTHORITY, BASE_PATH_LABELS, LABEL);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_LABELS + "/#",  LABEL_ID);
		uriMatcher.addURI(AUTHORITY, BASE_PATH_LABELITEMS + "/#",  LABELITEMS_ID);
	}
	
	// Column projections to check against
	private static String[] itemColumns = {
			ItemTable.COLUMN_ID,
			ItemTable.COLUMN_TITLE,
			ItemTable.COLUMN_TYPE,
			ItemTable.COLUMN_DATA,
			ItemTable.COLUMN_STARRED,
			ItemTable.COLUMN_ICON,
			ItemTable.COLUMN_LABELID,
			ItemTable.COLUMN_NOTE};
	
	/**
	 * Whitelists used by checkColumns; a projection naming anything outside the matched table's
	 * list is rejected.
	 */
	private static String[] labelColumns = {
		LabelTable.COLUMN_ID,
		LabelTable.COLUMN_LABEL};


	public ItemContentProvider() {

	}

	@Override
	public boolean onCreate() {
		database = new DatabaseHelper(getContext());
		return false;
	}

	// Close and reopen the database helper
	public void resetDatabase( ) {
		// Closing first releases the open connection; the next getWritableDatabase call on the new
		// helper opens a fresh one.
		database.close();
		database = new DatabaseHelper(getContext());
		
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		// Runs before the table switch, so a bad projection on a known URI fails with "Unknown
		// columns" rather than a SQL error.
		checkColumns(uri, projection);
        
		// Set the table
		switch (uriMatcher.match(uri)) {
			case ITEM:
				queryBuilder.setTables(ItemTable.TABLE_ITEMS);
				break;
			case ITEM_ID:
				queryBuilder.setTables(ItemTable.TABLE_ITEMS);
				// appendWhere ANDs the id with any caller selection, and selectionArgs still bind
				// only the caller's placeholders.
				queryBuilder.appendWhere(ItemTable.COLUMN_ID + "=" + uri.getLastPathSegment());
				break;
			case LABEL:
				queryBuilder.setTables(LabelTable.TABLE_LABELS);
				break;
			case LABEL_ID:
				queryBuilder.setTables(LabelTable.TABLE_LABELS);
				queryBuilder.appendWhere(LabelTable.COLUMN_ID + "=" + uri.getLastPathSegment());
				break;
			// Label-scoped URIs select from the item table: "labelitems/3" returns every item with
			// label_id 3, checked against the item column whitelist.
			case LABELITEMS_ID:
				queryBuilder.setTables(ItemTable.TABLE_ITEMS);
				queryBuilder.appendWhere(ItemTable.COLUMN_LABELID + "=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = database.getWritableDatabase();
		// Group-by and having are null and sortOrder passes straight through; a null projection
		// returns all columns.
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		// The cursor is registered on the request URI, so a cursor for ".../items" is refreshed by
		// the ".../items/7" notifications that writes post, since observers hear changes to
		// descendant URIs.
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id;
		String basePath = BASE_PATH_ITEMS;
		
		boolean insertOrReplace = false;
		
		// Process a request for insert or replace
		if(values.containsKey(SQL_INSERT_OR_REPLACE))
		{
			// Insert or replace record
			insertOrReplace = values.getAsBoolean(SQL_INSERT_OR_REPLACE);
			
			// Remove this parameter from the insert
			ContentValues v = new ContentValues( values );
			// Works on a copy so the caller's ContentValues keeps its flag; only ITEM and LABEL
			// URIs accept inserts, so an id URI still throws below.
			v.remove(SQL_INSERT_OR_REPLACE);
			values = v;
		}

		switch (uriType) {
			case ITEM:

				// REPLACE removes any row that conflicts on a unique key such as _id and inserts
				// the new one, so passing an existing _id overwrites that item.
				if(insertOrReplace)
					id = sqlDB.replace(ItemTable.TABLE_ITEMS, null, values);
				else
					id = sqlDB.insert(ItemTable.TABLE_ITEMS, null, values);
			
				break;
			case LABEL:
				if(insertOrReplace)
					id = sqlDB.replace(LabelTable.TABLE_LABELS, null, values);
				else
					id = sqlDB.insert(LabelTable.TABLE_LABELS, null, values);

				basePath = BASE_PATH_LABELS;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// SQLiteDatabase insert and replace return -1 on failure, in which case the URI ends in
		// "/-1"; otherwise it names the new row, e.g. label 4 gives ".../labels/4".
		Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + basePath + "/" + id);
		// Notifies on the new row's URI rather than the request URI, so observers of the
		// collection URI hear it as a descendant change.
		getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch (uriType) {
			case ITEM:
				// With a null selection SQLiteDatabase.delete removes every row of the table.
				rowsDeleted = sqlDB.delete(ItemTable.TABLE_ITEMS, selection, selectionArgs);
				break;
			case ITEM_ID:
				id = uri.getLastPathSegment();
				// The id condition is joined to any caller selection, in parentheses, with "and", so
				// selectionArgs only fill placeholders in the caller's part.
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(ItemTable.TABLE_ITEMS, 
							ItemTable.COLUMN_ID + "=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete(ItemTable.TABLE_ITEMS, 
							ItemTable.COLUMN_ID + "=" + id + " and (" + selection + ")",
							selectionArgs);
				}
				break;
			case LABEL:
				// Each deleted label row fires label_delete_trigger, which resets label_id to 0 on
				// the items that pointed at it, so items are not left referring to a removed
				// label.
				rowsDeleted = sqlDB.delete(LabelTable.TABLE_LABELS, selection, selectionArgs);
				break;
			case LABEL_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = sqlDB.delete(LabelTable.TABLE_LABELS, 
							LabelTable.COLUMN_ID + "=" + id, null);
				} else {
					rowsDeleted = sqlDB.delete(LabelTable.TABLE_LABELS, 
							LabelTable.COLUMN_ID + "=" + id + " and (" + selection + ")",
							selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Posted even when zero rows were deleted; LABELITEMS_ID is not handled here and throws
		// above.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		String id;
		switch (uriType) {
			case ITEM:
				rowsUpdated = sqlDB.update(ItemTable.TABLE_ITEMS, values, selection,
						selectionArgs);
				break;
			case ITEM_ID:
				id = uri.getLastPathSegment();
				// Same id-and-selection joining as delete: for "items/7" with selection
				// "starred=?" the where clause becomes "_id=7 and (starred=?)".
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(ItemTable.TABLE_ITEMS, values, ItemTable.COLUMN_ID + "="
							+ id, null);
				} else {
					rowsUpdated = sqlDB.update(ItemTable.TABLE_ITEMS, values, ItemTable.COLUMN_ID + "="
							+ id + " and (" + selection + ")", selectionArgs);
				}
				break;
			case LABEL:
				rowsUpdated = sqlDB.update(LabelTable.TABLE_LABELS, values, selection,
						selectionArgs);
				break;
			case LABEL_ID:
				id = uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated = sqlDB.update(LabelTable.TABLE_LABELS, values, LabelTable.COLUMN_ID + "="
							+ id, null);
				} else {
					rowsUpdated = sqlDB.update(LabelTable.TABLE_LABELS, values, LabelTable.COLUMN_ID + "="
							+ id + " and (" + selection + ")", selectionArgs);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notification is on the request URI, so observers of "labels" hear an update made through
		// "labels/2".
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * A null projection skips the check entirely; otherwise every requested name must be in the
	 * matched table's list, e.g. {"title","foo"} on "items" throws.
	 */
	private void checkColumns(Uri uri, String[] projection) {
		HashSet<String> requestedColumns;
		if (projection != null) {
			
			// Select the requested columns
			HashSet<String> availableColumns;
		    int uriType = uriMatcher.match(uri);
			switch (uriType) {
				case ITEM:
					availableColumns = new HashSet<String>(Arrays.asList(itemColumns));
					break;
				case ITEM_ID:
					availableColumns = new HashSet<String>(Arrays.asList(itemColumns));
					break;
				case LABEL:
					availableColumns = new HashSet<String>(Arrays.asList(labelColumns));
					break;
				case LABEL_ID:
					availableColumns = new HashSet<String>(Arrays.asList(labelColumns));
					break;
				case LABELITEMS_ID:
					availableColumns = new HashSet<String>(Arrays.asList(itemColumns));
					break;
				default:
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			
			
			// Check to make sure valid data
			requestedColumns = new HashSet<String>(Arrays.asList(projection));
			// Duplicate names collapse in the set, so a repeated valid column passes.
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
