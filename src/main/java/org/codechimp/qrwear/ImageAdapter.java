/*
 * Supplies the icon chooser's grid from a fixed array of drawable resource ids, one ImageView per
 * entry. Each view carries its resource id as its tag and shares one click listener. The listener
 * reads the tag back to return the chosen icon.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Attached to every icon view; in the icon chooser, this is the dialog itself.
	 */
	private View.OnClickListener callback;

	//Draw list
	private Integer[] thumbIds = {
		R.drawable.qr,
		R.drawable.aztec,
		R.drawable.datamatrix,
		R.drawable.barcode,
		R.drawable.pdf417,
		R.drawable.text,
		R.drawable.contact,
		R.drawable.card,
		R.drawable.ticket,
		R.drawable.url,
		R.drawable.email,
		R.drawable.phone,
		R.drawable.sms,
		R.drawable.wifi,
		R.drawable.key,
		R.drawable.library,
		R.drawable.basket,
		R.drawable.cart,
		R.drawable.store,
		R.drawable.gift,
		R.drawable.cup,
		R.drawable.coffee,
		R.drawable.food,
		R.drawable.silverware,
		R.drawable.popcorn,
		R.drawable.car,
		R.drawable.taxi,
		R.drawable.bus,
		R.drawable.airplane,
		R.drawable.ferry,
		R.drawable.train,
		R.drawable.bike,
		R.drawable.parking

	};

	public ImageAdapter(Context context, View.OnClickListener callback) {
		this.context = context;
		this.callback = callback;
	}

	public int getCount() {
		// The count equals the array length, so positions run from 0 to length - 1.
		return thumbIds.length;
	}

	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return thumbIds[position];
	}

	public long getItemId(int position) {
		// The position doubles as the id; the array never changes, so ids stay stable.
		return position;
	}

	/**
	 * Builds a new ImageView on each call. Its size is 30dp converted to pixels, e.g. 60 px at
	 * density 2.0, while the padding of 8 is in raw pixels. The tag must stay an Integer, because
	 * the chooser casts it back.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		//Set image
		imageView = new ImageView(context);
		//Resource id as tag
		imageView.setTag(thumbIds[position]);
		//Compute dimension in px
		int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
		//Set dimension
		imageView.setLayoutParams(new AbsListView.LayoutParams(dim, dim));
		//Set padding
		imageView.setPadding(8, 8, 8, 8);
		//Set icon
		imageView.setImageResource(thumbIds[position]);
		//Center crop image
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		//Tint with the grid icon colour
		imageView.setColorFilter(context.getResources().getColor(R.color.gridicon), PorterDuff.Mode.MULTIPLY);
		//Set onclick callback
		imageView.setOnClickListener(this.callback);

		return imageView;
	}

}
