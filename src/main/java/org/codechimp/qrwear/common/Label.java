/*
 * Holds a label's id and title, built from a label-table cursor row by fromCursor or passed
 * between components as a Parcelable.
 */
package org.codechimp.qrwear.common;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Label object.
 */

public class Label implements Parcelable {
	public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
		@Override
		public Label createFromParcel(Parcel parcel) {
			return new Label(parcel);
		}

		@Override
		public Label[] newArray(int size) {
			return new Label[size];
		}
	};

	public long labelId;
	public String labelTitle;
	
	public Label() {
	}

	public Label(long labelId, String labelTitle) {
		this.labelId = labelId;
		this.labelTitle = labelTitle;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, id then title; changing one order
	 * without the other corrupts both fields.
	 */
	private Label(Parcel parcel) {
		labelId = parcel.readLong();
		labelTitle = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(labelId);
		parcel.writeString(labelTitle);
	}
	
	/**
	 * The cursor must be positioned on a row that includes both the _id and label columns.
	 */
	public static Label fromCursor(Cursor cursor) {
		Label label = new Label();
		label.labelId = cursor.getLong(cursor
						.getColumnIndex(LabelTable.COLUMN_ID));
		label.labelTitle = cursor.getString(cursor
						.getColumnIndex(LabelTable.COLUMN_LABEL));			

		return label;
	}
}
