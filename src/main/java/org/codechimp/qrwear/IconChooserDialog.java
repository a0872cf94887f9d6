package org.codechimp.qrwear;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Icon grid dialog; the chosen drawable resource id is handed to the host activity.
 */
public class IconChooserDialog extends DialogFragment implements View.OnClickListener {

	private Callback mCallback; // Callback to call when done

	//Icon selected
	@Override
	public void onClick(View v) {
		// Only cells tagged by ImageAdapter with their drawable id count as a pick.
		if (v.getTag() != null) {
			//Return chosen icon
			int icon = (Integer) v.getTag();
			mCallback.onIconSelection(icon);
			// Dismissed by hand because the dialog is built with autoDismiss off.
			this.dismiss();
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//Create dialog
		MaterialDialog dialog = new MaterialDialog
			.Builder(getActivity())
			.title(R.string.choose_icon)
			.autoDismiss(false) //Do not dismiss at onClick
			.customView(R.layout.dialog_icon_chooser, false)
			.build();

		//Set grid view
		GridView grid = (GridView) dialog.getCustomView().findViewById(R.id.gridViewIcons);
		grid.setAdapter(new ImageAdapter(getActivity(), this));

		return dialog;
	}

	/**
	 * The host activity must implement Callback, otherwise attaching fails with a
	 * RuntimeException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the Callback so we can send events to the host
			mCallback = (Callback) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new RuntimeException("The Activity must implement Callback to be used by IconChooserDialog.");
		}
	}

	public interface Callback {
		void onIconSelection(int icon);
	}

	public void show(AppCompatActivity activity) {
		show(activity.getSupportFragmentManager(), "ICON_SELECTOR");
	}
}
