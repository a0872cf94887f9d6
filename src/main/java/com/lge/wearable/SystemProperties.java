package com.lge.wearable;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through the platform's hidden android.os.SystemProperties.
 */
public class SystemProperties {

    /**
     * @return the property's value, or "" when it is unset or cannot be read.
     */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
