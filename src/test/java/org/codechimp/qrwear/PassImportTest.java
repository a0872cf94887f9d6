/*
 * Builds one-entry zip files in the cache directory and opens each with EditActivity through an
 * ACTION_VIEW intent carrying the pass MIME type. The test then checks the form fields and the
 * latest toast. Good and bad passes go through the same open and start helpers.
 */
package org.codechimp.qrwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening a .pkpass file fills a new item in EditActivity; a zip without pass.json or a
 * pass without its barcode is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class PassImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void importPass() throws Exception {
        EditActivity edit = open("ferry", "pass.json", "{\"description\":\"CITY FERRY\",\"organizationName\":\"Harbour Lines\","
                + "\"boardingPass\":{\"primaryFields\":[{\"key\":\"from\",\"label\":\"From\",\"value\":\"Pier 1\"}],"
                + "\"secondaryFields\":[{\"key\":\"gate\",\"label\":\"\",\"value\":\"B\"}]},"
                + "\"barcodes\":[{\"message\":\"FERRY-778\",\"format\":\"PKBarcodeFormatAztec\"}]}");
        // The upper-case description comes back title-cased.
        assertEquals("City Ferry", text(edit, R.id.editTitle));
        assertEquals("FERRY-778", text(edit, R.id.editData));
        // Primary fields come before secondary ones, each as label: value on its own line. The
        // gate field's empty label falls back to its key.
        assertEquals("From: Pier 1\ngate: B", text(edit, R.id.editNote));
        assertEquals("Aztec", ((Spinner) edit.findViewById(R.id.spinnerType)).getSelectedItem());
        assertEquals("ticket", edit.findViewById(R.id.buttonIcon).getTag());
        // No toast means the pass was accepted.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Refused: a zip without pass.json, and a pass without a barcode
        String[][] bad = {{"icon.png", "not a pass"},
                {"pass.json", "{\"description\":\"Card\",\"organizationName\":\"Shop\",\"storeCard\":{}}"}};
        for (String[] entry : bad) {
            // Resetting first makes the latest toast belong to this run alone.
            ShadowToast.reset();
            edit = open("bad", entry[0], entry[1]);
            assertEquals(app.getString(R.string.edit_pass_invalid), ShadowToast.getTextOfLatestToast());
            // A refused pass leaves the form empty.
            assertEquals("", text(edit, R.id.editTitle));
            assertEquals("", text(edit, R.id.editData));
        }

        // Refused too: a link that can't be opened, here one without a scheme
        ShadowToast.reset();
        // Uri.parse keeps a bare path with no scheme, so there is no file location to open.
        edit = start(Uri.parse("ferry.pkpass"));
        assertEquals(app.getString(R.string.edit_pass_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(edit, R.id.editTitle));
    }

    // Opens a pass file made of one zip entry with EditActivity, as the manifest's filter does
    private EditActivity open(String name, String entry, String content) throws Exception {
        File file = new File(app.getCacheDir(), name + ".pkpass");
        // try-with-resources closes the zip, writing its central directory, before the file is
        // opened.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return start(Uri.fromFile(file));
    }

    private EditActivity start(Uri pass) throws Exception {
        // The explicit class pins the intent to EditActivity, while the data and type match what a
        // viewer app would send.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(pass, "application/vnd.apple.pkpass");
        intent.setClass(app, EditActivity.class);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // finishAsyncTasks is called before the activity is handed back, so callers read fields
        // only after it returns.
        ViewBarcodeTest.finishAsyncTasks();
        return edit;
    }

    private static String text(EditActivity edit, int id) {
        return ((EditText) edit.findViewById(id)).getText().toString();
    }
}
