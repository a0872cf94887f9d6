/*
 * Writes a minimal pass.json into a fresh temp directory for each case and lets
 * PassParser.parseFile read that directory. The test then checks the parsed description,
 * organization name and relevantDate against instants built in UTC.
 */
package org.codechimp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.codechimp.qrwear.pkpass.PassParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassParserFieldsTest {

    /**
     * A pass's names come out in title case and its relevantDate in each W3C form parses; a
     * date in another form leaves relevantDate unset.
     */
    @Test
    public void passDatesAndNamesParse() throws Exception {
        PassParser pass = parse("ACME AIRLINES boarding pass", "acme airlines", "2026-12-24T18:30+01:00");
        assertEquals("Acme Airlines Boarding Pass", pass.description);
        assertEquals("Acme Airlines", pass.organizationName);
        // 18:30 at +01:00 is 17:30 UTC, so the offset must be applied rather than dropped.
        assertEquals(utc(2026, 12, 24, 17, 30, 0, 0), pass.relevantDate.getTime());

        assertEquals(utc(2026, 12, 24, 18, 30, 15, 0), parse("a", "b", "2026-12-24T18:30:15Z").relevantDate.getTime());
        // .25 seconds is 250 ms, and 18:30:15 at -02:00 adds two hours to give 20:30:15.250 UTC.
        assertEquals(utc(2026, 12, 24, 20, 30, 15, 250), parse("a", "b", "2026-12-24T18:30:15.25-02:00").relevantDate.getTime());
        // A bare date is read back through a default-zone Calendar and must fall at midnight of
        // the 24th there.
        Calendar local = Calendar.getInstance();
        local.setTime(parse("a", "b", "2026-12-24").relevantDate);
        assertEquals(24, local.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, local.get(Calendar.HOUR_OF_DAY));

        assertNull(parse("a", "b", "24/12/2026 18:30").relevantDate);
        // Month 13 must leave the date unset rather than roll over into January of the next year.
        assertNull(parse("a", "b", "2026-13-24").relevantDate);
    }

    private static PassParser parse(String description, String organization, String date) throws Exception {
        File dir = Files.createTempDirectory("pass").toFile();
        // Values go into the JSON unescaped, so callers here pass no quotes or backslashes.
        String json = "{\"description\":\"" + description + "\",\"organizationName\":\"" + organization
                + "\",\"relevantDate\":\"" + date + "\",\"barcode\":{\"message\":\"123\",\"format\":\"PKBarcodeFormatQR\"}}";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pass.json"))) {
            out.write(json.getBytes("UTF-8"));
        }
        PassParser parser = new PassParser();
        parser.parseFile(dir);
        return parser;
    }

    /**
     * clear() zeroes every field so nothing from the current time leaks in, and month - 1 converts
     * to Calendar's zero-based months.
     */
    private static long utc(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTimeInMillis();
    }
}
