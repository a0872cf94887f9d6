/*
 * Tapping the purchase entry in the drawer must end in the not-completed toast.
 */
package org.codechimp.qrwear;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class PhonePurchaseTest extends PhoneActivityTest {

    @Test
    public void purchaseAnswersUnpaid() {
        start();
        drawer(app.getString(R.string.purchase));
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
    }
}
