package org.codechimp.qrwear;

// Billing constants
public class BillingConstants {
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    /**
     * Product id used for the premium in-app purchase.
     */
    public static final String SKU_PREMIUM = "premium";
}
