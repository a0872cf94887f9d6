package org.codechimp.qrwear;

/**
 * The constants for mobile app
 *
 */
public class MobileConstants {
    /**
     * The web URL for detailed help
     */
    public static final String helpURL = "http://help.example";
}
