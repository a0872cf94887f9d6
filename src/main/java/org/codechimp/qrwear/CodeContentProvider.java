package org.codechimp.qrwear;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.codechimp.qrwear.common.BarcodeUtils;
import org.codechimp.qrwear.common.ItemContentProvider;

public class CodeContentProvider extends ContentProvider {

    public static final String AUTHORITY = "org.codechimp.qrwear.codecontentprovider";

    private static final String TAG = "CodeContentProvider";
    private static final String BASE_PATH = "codes";

    private static final String SHARED_PREFS_FILE = "Cache";
    private static final String SHARED_PREFS_CACHE_KEY = "cache";

    /**
     * Maximum number of image files kept; past this, addFileToCache deletes files from the front
     * of the list.
     */
    private static final Integer CACHE_SIZE = 10;
    /**
     * File names in app storage, oldest first; after loading, only addFileToCache changes it.
     */
    private ArrayList<String> cache = new ArrayList<>();

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + BASE_PATH);

    /**
     * Only <authority>/codes/<number> paths match ID. openFile rejects anything else, while query
     * does not consult the matcher.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ID = 10;

    static {
        sUriMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
    }

    public static Uri constructUri(long id) {
        return Uri.parse(CONTENT_URI + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Restores the list of files written in earlier runs so that they can still be evicted.
        loadCacheList();
        return true;
    }

    private void loadCacheList() {
        SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        // With no stored set, the cache stays the empty list from its field initializer.
        Set<String> set = prefs.getStringSet(SHARED_PREFS_CACHE_KEY, null);
        if (set != null)
            cache = new ArrayList<>(set);
    }

    private void saveCacheList() {
        SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Stored as a string set, the collection type shared preferences accept; apply writes
        // asynchronously.
        Set<String> set = new HashSet<>();
        set.addAll(cache);
        edit.putStringSet(SHARED_PREFS_CACHE_KEY, set);
        edit.apply();
    }

    /**
     * synchronized because provider calls can arrive on several binder threads, and all of them
     * change the same list.
     */
    private synchronized void addFileToCache(String filename) {
        // A name already present moves to the end, marking it most recently used without growing
        // the list.
        if (cache.contains(filename)) {
            // It's already there,move to end
            cache.remove(filename);
            cache.add(filename);
        } else {
            //Adding new item to the end
            cache.add(filename);
            // Remove any excess items from the beginning
            while (cache.size() > CACHE_SIZE) {
                // Evicts the oldest first: with ten names stored, adding an eleventh deletes the
                // file named at index 0 and drops that name, leaving ten.
                File dir = getContext().getFilesDir();
                File file = new File(dir, cache.get(0));
                file.delete();
                cache.remove(0);
            }
        }
        // Saved after every change, including a plain reorder.
        saveCacheList();
    }

    // Maps from the provided uri to the corresponding row in the database
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // The id is the last path segment; a non-numeric segment makes parseInt throw
        // NumberFormatException.
        Integer id = Integer.parseInt(uri.getLastPathSegment());

        Uri qContentUri = ItemContentProvider.constructItemUri(id);
        // Get the code requested
        Cursor cursor = getItemCursor(qContentUri);

        // An unknown id or an empty result returns null, not an empty cursor, and closes the item
        // cursor first.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            Log.i(TAG, "Code not found: '" + uri + "'.");
            return null;
        }

        // Create barcode image file
        File file = createBarcodeImageFile(id,
                cursor.getString(cursor.getColumnIndexOrThrow("data")),
                cursor.getString(cursor.getColumnIndexOrThrow("type")));

        // Read here because the item cursor is closed further down.
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

        // One-row cursor describing the image. DATA holds the File object itself, and the display
        // name is the title plus .png, e.g. a title of Gym gives Gym.png.
        final MatrixCursor c = new MatrixCursor(
                new String[]{
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.MIME_TYPE,
                        OpenableColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.TITLE
                }
        );
        c.addRow(new Object[]{
                file,
                "image/png",
                title + ".png",
                title
        });

        cursor.close();

        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        Log.i(TAG, "Uri: '" + uri + "'.");

        switch (sUriMatcher.match(uri)) {
            case ID:
                // Same lookup and rendering as query, but a missing code throws
                // FileNotFoundException, the exception openFile is declared to raise.
                Integer id = Integer.parseInt(uri.getLastPathSegment());

                Uri qContentUri = ItemContentProvider.constructItemUri(id);
                // Get the code requested
                Cursor cursor = getItemCursor(qContentUri);

                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) cursor.close();
                    Log.i(TAG, "Code not found: " + uri);
                    throw new FileNotFoundException("Code not found: " + uri.toString());
                }

                // Create barcode image file
                File file = createBarcodeImageFile(id,
                        cursor.getString(cursor.getColumnIndexOrThrow("data")),
                        cursor.getString(cursor.getColumnIndexOrThrow("type")));

                cursor.close();

                // Opened read only, whatever mode the caller asked for.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            default:
                Log.i(TAG, "Unsupported uri: " + uri);
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    // Get a cursor to the requested item
    private Cursor getItemCursor(Uri uri) {
        // Only these columns are read later: data and type drive the rendering, and title names
        // the file.
        String[] projection = {"_id",
                "title",
                "type",
                "data"};

        return getContext().getContentResolver().query(uri, projection, null, null, null);
    }

    // Create and return a file that contains a bitmap of the given data
    private File createBarcodeImageFile(Integer id, String data, String type) {
        // Fixed at 480 pixels, unlike the on-screen fragment, which sizes the image from the
        // display.
        Bitmap bitmap = new BarcodeUtils(this.getContext()).generateBitmap(data, type, 480, BarcodeUtils.Device.mobile);

        // The name depends only on the id, so repeated requests for one code overwrite one file
        // and keep one cache entry.
        String filename = "barcode" + id + ".png";
        File file = new File(getContext().getFilesDir(), filename);

        // On a write error the trace is printed, the name is not cached, and the file is deleted,
        // so opening the returned File fails.
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            // Recorded only after a successful write; this may evict older files.
            addFileToCache(filename);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }

        return file;
    }


    // The remainder of these methods are not implemented

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as PNG, without matching it first.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        return null;
    }

}
