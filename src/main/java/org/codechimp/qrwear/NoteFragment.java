package org.codechimp.qrwear;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Second page of the barcode view: the code's data and its note.
 */
public class NoteFragment extends Fragment {

	private String barcodeData;
	private String note;

	/**
	 * Values travel in the arguments Bundle so they survive the system re-creating the fragment.
	 */
	public static NoteFragment newInstance(String barcodeData, String note) {
		Bundle args = new Bundle();
		args.putString("BARCODE_DATA", barcodeData);
		args.putString("NOTE", note);
		NoteFragment fragment = new NoteFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Retrieve parameters
		if (getArguments() != null) {
			barcodeData = getArguments().getString("BARCODE_DATA");
			note = getArguments().getString("NOTE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_note, container, false);
		((TextView) view.findViewById(R.id.textviewData)).setText(barcodeData);
		((TextView) view.findViewById(R.id.textviewNote)).setText(note);
		return view;
	}
}
