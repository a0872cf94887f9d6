/*
 * Supplies the two pages of the barcode screen. Position 0 gets a barcode fragment built from the
 * data and type and wired to the listener; every other position gets a note fragment built from
 * the data and the note. The values are fixed at construction, so showing new values needs a new
 * adapter.
 */
package org.codechimp.qrwear;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ViewBarcodePagerAdapter extends FragmentStatePagerAdapter {
    private final ItemStateListener itemStateListener;
    private String barcodeData;
    private String barcodeType;
    private String note;

    private static final int NUM_PAGES = 2;

    public interface ItemStateListener {
        void onItemStateChange(boolean valid);
    }

    public ViewBarcodePagerAdapter(FragmentManager fm, ItemStateListener listener, String data, String type, String note) {
        super(fm);
        this.itemStateListener = listener;
        this.barcodeData = data;
        this.barcodeType = type;
        this.note = note;
    }

    @Override
    public Fragment getItem(int position) {
        // With a count of 2, the else branch only ever serves position 1.
        if (position == 0) {
            BarcodeFragment tab1 = BarcodeFragment.newInstance(barcodeData, barcodeType);
            // Retained fragments keep their instance across configuration changes instead of being
            // recreated.
            tab1.setRetainInstance(true);
            tab1.setOnItemStateChangeListener(itemStateListener);

            return tab1;
        } else {
            NoteFragment tab2 = NoteFragment.newInstance(barcodeData, note);
            tab2.setRetainInstance(true);

            return tab2;
        }
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
