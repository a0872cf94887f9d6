// Stand-in for the store's in-app billing service. Nothing here can buy anything: every purchase
// answers unpaid unless a test's own call to setPurchased says otherwise. No key is checked.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingStandIn {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean purchased, String sku);
    }

    private static final Set<String> purchased = new HashSet<>();

    public BillingStandIn(Context context, String base64PublicKey) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        boolean paid;
        synchronized (purchased) {
            paid = purchased.contains(sku);
        }
        listener.onPurchaseFinished(paid, sku);
    }

    // For a test's own call only.
    public static void setPurchased(String sku, boolean isPurchased) {
        synchronized (purchased) {
            if (isPurchased) purchased.add(sku);
            else purchased.remove(sku);
        }
    }
}
