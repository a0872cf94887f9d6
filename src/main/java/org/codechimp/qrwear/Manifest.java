/*
 * Holds the app's custom read and write permission names as string constants.
 */
package org.codechimp.qrwear;

public final class Manifest {
    public static final class permission {
        public static final String readpermission="org.codechimp.qrwear.readpermission";
        public static final String writepermission="org.codechimp.qrwear.writepermission";
    }
}
