/*
 * Unpacks a zipped pass stream into a fresh directory under the app's cache directory, writing out
 * only the entry named pass.json and skipping all others. The directory name comes from a
 * RandomNameGenerator created anew for each call. The directory is returned even when no pass.json
 * entry was found.
 */
package org.codechimp.qrwear.pkpass;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PassStorageService {


    Context context;

    public PassStorageService(Context c)
    {
        context = c;
    }

    public File InflatePkPassInTempDir(InputStream inputStream) throws IOException {
        File cacheDir = context.getCacheDir();

        RandomNameGenerator rng = new RandomNameGenerator();
        String directoryName = rng.randomName();

        File dir = new File(cacheDir, directoryName);

        dir.mkdir();

        // One 1 KB buffer is reused for every copied entry.
        byte[] buffer = new byte[1024];

        // Closing zipIn at the end of this block also closes the caller's inputStream.
        try (ZipInputStream zipIn = new ZipInputStream(inputStream)) {
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {

                // Matching is case-insensitive and on the full entry name, so "PASS.JSON" is
                // extracted but "sub/pass.json" is not. The written file keeps the entry's
                // original name.
                if (!entry.getName().toLowerCase().equals("pass.json")){

                    // Skip the file
                } else {

                    String filePath = entry.getName();
                    File newFile = new File(dir, filePath);

                    try (FileOutputStream outputStream = new FileOutputStream(newFile)) {

                        int len = 0;

                        // read returns -1 at the end of the current entry, which stops the copy
                        // before the next getNextEntry call.
                        while ((len = zipIn.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }

                    }
                }

                entry = zipIn.getNextEntry();
            }

        }

        return dir;
    }

    /**
     * Inner, non-static class, so each instance belongs to a PassStorageService.
     */
    public class RandomNameGenerator{

        final String lexicon = "ABCDEFGHIJKLMNOPQRSTUVWXYZ12345674890";
        final Random rand = new Random();

        // consider using a Map<String,Boolean> to say whether the identifier is being used or not
        final Set<String> identifiers = new HashSet<String>();

        /**
         * Builds names of 5 to 9 characters, since nextInt(5) yields 0 through 4 before 5 is
         * added, and each character is drawn from lexicon.
         */
        public String randomName() {
            StringBuilder builder = new StringBuilder();
            // The builder is emptied only when a name is already in identifiers, so this loop
            // repeats until it builds a name that isn't there.
            while(builder.toString().length() == 0) {
                int length = rand.nextInt(5)+5;
                for(int i = 0; i < length; i++) {
                    builder.append(lexicon.charAt(rand.nextInt(lexicon.length())));
                }
                if(identifiers.contains(builder.toString())) {
                    builder = new StringBuilder();
                }
            }

            return builder.toString();
        }
    }

}
