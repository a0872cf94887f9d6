/*
 * Opens the pass named by an intent's data URI off the UI thread, hands the stream to
 * PassStorageService to unpack into the cache directory, and passes the resulting directory path
 * back to the owning activity. The stream is kept in a field so onPostExecute can close it after
 * doInBackground finishes, whether or not unpacking succeeded. The activity receives null when the
 * URI scheme is not handled, the stream cannot be opened, or unpacking throws.
 */
package org.codechimp.qrwear.pkpass;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class PassIntentHandlerAsyncTask extends AsyncTask<Intent, Void, String> {
    private Activity activity;
    private InputStream stream;

    /**
     * Rejects any activity that doesn't implement PKPassReader, which keeps the cast in
     * onPostExecute from failing later.
     */
    public PassIntentHandlerAsyncTask(Activity a) {
        if (!(a instanceof PKPassReader)) {
            throw new ClassCastException(a.toString() + " must implement PKPassReader.OnPassReady");
        }
        activity = a;
    }

    @Override
    protected String doInBackground(Intent... intent) {

        // Only the first intent is read, and its data URI must be non-null, since getScheme is
        // called on it directly.
        Intent i = intent[0];

        Uri filePathUri = i.getData();

        String scheme = filePathUri.getScheme();

        // Content and file URIs both go through the content resolver, and only http and https use
        // a URLConnection. Any other scheme leaves stream unassigned.
        if ("content".equals(scheme)) {

            try {
                stream = activity.getContentResolver().openInputStream(filePathUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            try {

                // The URL is rebuilt from the intent's data string rather than from the Uri
                // object.
                URL url = new URL(i.getDataString());

                URLConnection connection = url.openConnection();
                stream = connection.getInputStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ("file".equals(scheme)) {
            try {
                stream = activity.getContentResolver().openInputStream(filePathUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        File passFile = null;
        String passFilePath = null;

        // Nothing could be opened, so there is no pass to read.
        if (stream == null) return null;

        try {
            // Unpacking writes into the activity's cache directory, and the returned directory
            // path becomes the task's result.
            PassStorageService pss = new PassStorageService(activity);
            passFile = pss.InflatePkPassInTempDir(stream);
            stream.close();
            passFilePath = passFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return passFilePath;
    }

    /**
     * Runs on the UI thread after doInBackground and is the one place the listener is told, so it
     * fires even when path is null.
     */
    @Override
    protected void onPostExecute(String path) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((PKPassReader) activity).OnPassReady(path);
    }
}
