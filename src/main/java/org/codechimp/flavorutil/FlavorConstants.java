/*
 * Holds a single compile-time flag, isDev, fixed to false.
 */
package org.codechimp.flavorutil;

public class FlavorConstants {

    public static final boolean isDev = false;
}
