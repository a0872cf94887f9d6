/*
 * Callback that receives the path of an unpacked pass directory, or null when none was produced.
 */
package org.codechimp.qrwear.pkpass;

public interface PKPassReader {
    void OnPassReady(String tempPassPath);
}
