package org.codechimp.qrwear;

/**
 * Events a navigation drawer sends to the object that listens to it.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
    void onSettingsItemSelected();
    void onPurchaseItemSelected();
    void onManageLabelsItemSelected();
    void onNavigationDrawerOpen();
}
