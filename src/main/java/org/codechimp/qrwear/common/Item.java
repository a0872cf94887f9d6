package org.codechimp.qrwear.common;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Item object.
 */

public class Item implements Parcelable {
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel parcel) {
			return new Item(parcel);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	public long itemId;
	public String itemTitle;
	public String itemType;
	public String itemData;
	public String itemIcon;
	public String itemNote;
	public int itemStarred;
	public long itemLabelId;

	public Item() {
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, so the two must change
	 * together.
	 */
	private Item(Parcel parcel) {
		itemId = parcel.readLong();
		itemTitle = parcel.readString();
		itemType = parcel.readString();
		itemData = parcel.readString();
		itemIcon = parcel.readString();
		itemNote = parcel.readString();
		itemStarred = parcel.readInt();
		itemLabelId = parcel.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(itemId);
		parcel.writeString(itemTitle);
		parcel.writeString(itemType);
		parcel.writeString(itemData);
		parcel.writeString(itemIcon);
		parcel.writeString(itemNote);
		parcel.writeInt(itemStarred);
		parcel.writeLong(itemLabelId);
	}

	/**
	 * The cursor must be on a row. Callers use different projections, so a column the cursor
	 * lacks leaves its field at the default.
	 */
	public static Item fromCursor(Cursor cursor) {
		Item item = new Item();
		int index;
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_ID)) > -1)
			item.itemId = cursor.getLong(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_TITLE)) > -1)
			item.itemTitle = cursor.getString(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_TYPE)) > -1)
			item.itemType = cursor.getString(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_DATA)) > -1)
			item.itemData = cursor.getString(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_ICON)) > -1)
			item.itemIcon = cursor.getString(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_NOTE)) > -1)
			item.itemNote = cursor.getString(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_STARRED)) > -1)
			item.itemStarred = cursor.getInt(index);
		if ((index = cursor.getColumnIndex(ItemTable.COLUMN_LABELID)) > -1)
			item.itemLabelId = cursor.getLong(index);

		return item;
	}
}
