/*
 * Shows one barcode image on a page. newInstance stores the data and type in the arguments bundle,
 * and onCreate reads them back. onCreateView inflates the layout and starts a background task that
 * renders the bitmap. The task holds the fragment only weakly and sizes the image from the screen.
 * When it finishes, it puts the bitmap into the ImageView and reports success or failure to the
 * listener given through setOnItemStateChangeListener.
 */
package org.codechimp.qrwear;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.codechimp.qrwear.common.BarcodeUtils;

public class BarcodeFragment extends Fragment {

	private String barcodeData;
	private String barcodeType;
	/**
	 * Set from outside after creation; a finished render is shown only once this is set (see
	 * onPostExecute).
	 */
	private ViewBarcodePagerAdapter.ItemStateListener itemStateListener;

	private ImageView imageView;

	public static BarcodeFragment newInstance(String barcodeData, String barcodeType) {
		//Create new BarcodeFragment
		Bundle args = new Bundle();
		// These keys must match the ones read back in onCreate.
		args.putString("BARCODE_DATA", barcodeData);
		args.putString("BARCODE_TYPE", barcodeType);
		BarcodeFragment fragment = new BarcodeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Retrieve parameters
		if (getArguments() != null) {
			// Either value stays null when no arguments were set, and is then passed to the task
			// as it is.
			barcodeData = getArguments().getString("BARCODE_DATA");
			barcodeType = getArguments().getString("BARCODE_TYPE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate layout
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_barcode, container, false);
		// imageView must be assigned before the task starts, since onPostExecute writes the bitmap
		// into it; a new task starts every time the view is created.
		imageView = (ImageView) view.findViewById(R.id.imageviewQRCode);

		//Execute background task
		new generateBarcodeTask(this).execute(barcodeData, barcodeType);

		return view;
	}

	//Listener notified when the barcode image state changes
	public void setOnItemStateChangeListener(ViewBarcodePagerAdapter.ItemStateListener listener) {
		itemStateListener = listener;
	}

	//Generate barcode image task
	private static class generateBarcodeTask extends AsyncTask<String, Bitmap, Bitmap> {

		/**
		 * Weak so that a task still running does not keep a destroyed fragment in memory; each
		 * step checks again that the fragment still exists.
		 */
		private WeakReference<BarcodeFragment> fragmentReference;

		generateBarcodeTask(BarcodeFragment fragment) {
			this.fragmentReference = new WeakReference<>(fragment);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Parameters arrive in the order given to execute: data first, then type.
			String data = params[0];
			String type = params[1];
			BarcodeFragment fragment = fragmentReference.get();
			//Create image if fragment still exists
			if (fragment != null && !fragment.isRemoving() && fragment.getContext() != null) {
				//Compute size to use
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) fragment.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
				int screenWidth = metrics.widthPixels;
				int screenHeight = metrics.heightPixels;
				// The square side is 7/8 of the shorter screen edge, e.g. a 1080x1920 screen gives
				// 1080 * 7 / 8 = 945 pixels.
				int size = (screenWidth < screenHeight ? screenWidth : screenHeight) * 7 / 8;
				return new BarcodeUtils(fragment.getContext()).generateBitmap(data, type, size, BarcodeUtils.Device.mobile);
			}
			// Returned when the fragment is gone, removing or detached; onPostExecute treats null
			// as a failed render unless its own check returns first.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// Same liveness check as in doInBackground, repeated because the fragment may have
			// been removed while the bitmap was rendering.
			BarcodeFragment fragment = fragmentReference.get();
			//Do nothing if fragment has been destroyed or detached
			if (fragment == null || fragment.isRemoving() || fragment.getContext() == null) return;
			//Do nothing if there is no listener yet
			if (fragment.itemStateListener == null) return;
			// Both branches call the listener. A null bitmap clears the image and shows the
			// invalid-barcode message.
			if (image != null) {
				//Set bitmap and notify listener
				fragment.itemStateListener.onItemStateChange(true);
				fragment.imageView.setImageBitmap(image);
			} else {
				//Remove image, notify listener, show error Toast
				fragment.itemStateListener.onItemStateChange(false);
				fragment.imageView.setImageBitmap(null);
				Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.invalid_barcode), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
