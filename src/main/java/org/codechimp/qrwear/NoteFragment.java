package org.codechimp.qrwear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Second page of the barcode view: the code's data and its note.
 */
public class NoteFragment extends Fragment {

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_note, container, false);
		((TextView) view.findViewById(R.id.textviewData)).setText(getArguments().getString("BARCODE_DATA"));
		((TextView) view.findViewById(R.id.textviewNote)).setText(getArguments().getString("NOTE"));
		return view;
	}
}
