/*
 * Checks that BarcodeUtils.generateBitmap gives a bitmap for every type in the item_types
 * resource, fed data that format can hold, and gives null for data it can't. It then draws the
 * same QR for a wear device with and without the trailing true flag and compares where each
 * image's lowest black row falls.
 */
package org.codechimp.qrwear.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.codechimp.qrwear.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeUtilsTest {

    /**
     * Every type the app offers gives a code: 2D ones square, linear ones and PDF 417 wider than
     * high; data a format can't hold gives null.
     */
    @Test
    public void everyTypeGivesCodeOrNull() {
        Context context = RuntimeEnvironment.getApplication();
        BarcodeUtils utils = new BarcodeUtils(context);
        // Numeric formats get digit strings instead of the shared text: 11 digits for UPCA types,
        // 12 for EAN13, an even count for ITF, and Codabar digits framed by the A and B start and
        // stop letters.
        for (String type : context.getResources().getStringArray(R.array.item_types)) {
            String data = "Hello 123";
            if (type.startsWith("UPCA")) data = "03600029145";
            if (type.startsWith("EAN13")) data = "590123412345";
            if (type.startsWith("ITF")) data = "12345678";
            if (type.equals("Codabar")) data = "A40156B";
            Bitmap bitmap = utils.generateBitmap(data, type, 400, BarcodeUtils.Device.mobile);
            assertNotNull(type, bitmap);
            // Linearity is judged by name here: any type containing "Barcode", Codabar, or a PDF
            // type must be wider than high, and every other type must fill the full 400 by 400
            // requested.
            boolean linear = type.contains("Barcode") || type.equals("Codabar") || type.startsWith("PDF");
            if (linear)
                assertTrue(type, bitmap.getWidth() > bitmap.getHeight());
            else
                assertTrue(type, bitmap.getWidth() == 400 && bitmap.getHeight() == 400);
        }

        // Letters in an EAN13 code, an odd digit count for ITF and empty QR data must each come
        // back as null rather than throw.
        assertNull(utils.generateBitmap("ABCDEFGHIJKL", "EAN13 Barcode EU", 400, BarcodeUtils.Device.mobile));
        assertNull(utils.generateBitmap("123", "ITF Barcode", 400, BarcodeUtils.Device.mobile));
        assertNull(utils.generateBitmap("", "QR", 400, BarcodeUtils.Device.wear));

        // A watch with a flat bottom edge keeps the code clear of it, still square
        Bitmap clear = utils.generateBitmap("Hello 123", "QR", 400, BarcodeUtils.Device.wear, true);
        assertEquals(400, clear.getWidth());
        assertEquals(400, clear.getHeight());
        int plainBottom = lowestBlackRow(utils.generateBitmap("Hello 123", "QR", 400, BarcodeUtils.Device.wear));
        // Below 350 means rows 350 to 399 hold no black at all, so at least the bottom 50 pixels
        // stay clear, and the code also sits higher than in the plain version.
        assertTrue(lowestBlackRow(clear) < Math.min(plainBottom, 350));
    }

    /**
     * Scans upward from the bottom row and returns the first row with an exactly black pixel, or
     * -1 for an image with none.
     */
    private static int lowestBlackRow(Bitmap bitmap) {
        for (int y = bitmap.getHeight() - 1; y >= 0; y--)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == Color.BLACK) return y;
        return -1;
    }
}
