/*
 * Shows the settings screen built from the settings XML and attaches click handlers to named
 * preferences: a licenses dialog, a EULA dialog read from a raw resource, a help link, backup and
 * restore of the main.db file through the Storage Access Framework, and a full Wear resync. Backup
 * and restore take two steps: a click opens a document picker with a request code, and
 * onActivityResult passes the chosen Uri, by that code, to a copy routine. While resumed, the
 * fragment rewrites preference summaries to show current values; on pause it pushes settings to
 * the watch. Nested helpers format currency amounts and filter numeric text input.
 */
package org.codechimp.qrwear;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.larswerkman.licenseview.LicenseView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Main settings fragment
 * <p/>
 * This displays a preference fragment for settings and
 * handles events for menu items not on the main list
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    // Log Tag
    private static final String TAG = "Settings";
    /**
     * onActivityResult compares against these request codes to tell a backup pick from a restore
     * pick, so the two values must differ.
     */
    private static final int REQUEST_CODE_BACKUP_SAF = 5;
    private static final int REQUEST_CODE_RESTORE_SAF = 6;
    /**
     * Suggested file name placed in both the create-document and open-document picker intents.
     */
    private static final String DEFAULT_BACKUP_FILENAME = "wearcodes backup";
    private static final String ASSET_EULA = "eula.txt";
    /**
     * Set in onCreate from the activity's database path for main.db; backup reads this file and
     * restore overwrites it, so both rely on onCreate having run first.
     */
    private File DATABASE_FILE;


	/* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes the divider line drawn between preference rows.
        setDivider(null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before any click handler is attached, because the backup and restore handlers
        // read this field.
        DATABASE_FILE = getActivity().getDatabasePath("main.db");

        // The hierarchy is inflated here while onCreatePreferences stays empty; every
        // findPreference lookup below needs this to have happened first.
        addPreferencesFromResource(R.xml.settings);

        // Licenses menu click       
        Preference prefLicenses = findPreference("prefLicenses");
        // Each lookup is null-checked and only logged when missing, so a key absent from the XML
        // leaves the rest of the screen working without that handler.
        if (prefLicenses != null) {

            prefLicenses
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The dialog is built but not yet shown, so the LicenseView inside its
                            // custom layout can be filled before display.
                            MaterialDialog mdialog = new MaterialDialog.Builder(getActivity())
                                    .title(R.string.licenses)
                                    .customView(R.layout.dialog_license, false)
                                    .theme(Theme.LIGHT)
                                    .positiveText(android.R.string.ok)
                                    .build();
                            LicenseView licenseView = (LicenseView) mdialog.getCustomView().findViewById(R.id.licenseview);
                            // If the license XML cannot be loaded, the exception is swallowed and
                            // the dialog still opens without licenses set.
                            try {
                                licenseView
                                        .setLicenses(R.xml.licenses);
                            } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
                                // Do Nothing
                            }
                            mdialog.show();
                            // Returning true marks the click as handled; every handler here does
                            // the same.
                            return true;
                        }
                    });
        } else
            Log.e(TAG, "prefLicenses not found");

        // EULA menu click       
        Preference prefEULA = findPreference("prefEULA");
        if (prefEULA != null) {

            prefEULA.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The EULA text is read synchronously from the raw resource on every click; a
                    // read error gives an empty body rather than an exception (see getContent).
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.eula)
                            .content(getContent(getActivity(), R.raw.eula))
                            .theme(Theme.LIGHT)
                            .positiveText(android.R.string.ok)
                            .show();
                    return true;
                }
            });
        } else
            Log.e(TAG, "prefEULA not found");

        // Help menu click       
        Preference prefHelp = findPreference("prefHelp");
        if (prefHelp != null) {

            prefHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Any failure to launch the browser, such as no app handling the URL, is
                    // caught and only logged, so the click never brings the screen down.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(MobileConstants.helpURL));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to open help browser");
                    }
                    return true;
                }
            });
        } else
            Log.e(TAG, "prefHelp not found");

        // Backup menu click       
        Preference prefBackup = findPreference("prefBackup");
        if (prefBackup != null) {

            prefBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Only opens the save picker; the copy itself happens later in
                    // onActivityResult once a destination is chosen.
                    requestSafBackup();

                    return true;
                }
            });
        } else
            Log.e(TAG, "prefBackup not found");

        // Restore menu click       
        Preference prefRestore = findPreference("prefRestore");
        if (prefRestore != null) {
            prefRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Shows a confirmation first; the restore picker opens only if the user
                    // answers Yes.
                    doRestore();

                    return true;
                }
            });
        } else
            Log.e(TAG, "prefRestore not found");

        // Resync menu click       
        Preference prefResync = findPreference("prefResync");
        if (prefResync != null) {

            prefResync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The sync services are only started here and run on their own, so the toast
                    // reports that the sync began, not that it finished.
                    resyncWearData();

                    Toast.makeText(getActivity().getBaseContext(), R.string.resync_started,
                            Toast.LENGTH_LONG).show();

                    return true;
                }
            });
        } else
            Log.e(TAG, "prefSync not found");
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + resultData);

        // A matching request code with RESULT_OK and non-null data triggers the copy, and
        // RESULT_OK with null data is ignored. Any other combination, including a cancelled
        // picker, goes to the superclass.
        if (requestCode == REQUEST_CODE_BACKUP_SAF && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                Log.i(TAG, "Uri: " + uri.toString());
                doSafBackup(uri);
            }
        } else if (requestCode == REQUEST_CODE_RESTORE_SAF && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                Log.i(TAG, "Uri: " + uri.toString());
                doSafRestore(uri);
            }
        } else
            super.onActivityResult(requestCode, resultCode, resultData);
    }


    // Use the Storage Access Framework to request user's save location
    private void requestSafBackup() {

        // ACTION_CREATE_DOCUMENT lets the user choose a new file location; CATEGORY_OPENABLE
        // restricts it to documents that can be opened as streams, and the wildcard type accepts
        // any MIME type.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, DEFAULT_BACKUP_FILENAME);
        intent.setType("*/*");

        // Checks that some activity can handle the picker before launching it, since starting an
        // unresolvable intent would throw; if none can, the user sees the backup-failed toast
        // instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_BACKUP_SAF);
        } else
            Toast.makeText(getActivity().getBaseContext(), R.string.backup_failed,
                    Toast.LENGTH_LONG).show();
    }

    // Now we have the user's location do the backup
    private void doSafBackup(Uri uri) {

        if (backupDatabaseSaf(uri)) {
            Toast.makeText(getActivity().getBaseContext(), R.string.backup_complete,
                    Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getActivity().getBaseContext(), R.string.backup_failed,
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Copies main.db byte for byte into the chosen document, opened in write mode through its file
     * descriptor. Returns true only when the whole copy completes; a missing source file, an
     * unopenable Uri or any other IOException is printed and gives false.
     */
    private boolean backupDatabaseSaf(Uri uri) {

        try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
             FileInputStream fileInputStream = new FileInputStream(DATABASE_FILE)) {
            int read;

            // Copies in 1024-byte chunks: a 3000-byte file takes reads of 1024, 1024 and 952
            // bytes, then read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];

            while ((read = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, read);
            }

            // The streams and descriptor are closed explicitly before success is reported;
            // try-with-resources closes them again on exit.
            fileInputStream.close();

            fileOutputStream.flush();
            fileOutputStream.close();
            pfd.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks for confirmation because a restore overwrites the current database; Yes opens the
     * document picker and dismisses the dialog, while No only dismisses it.
     */
    private void doRestore() {

        new MaterialDialog.Builder(getActivity())
                .title(getActivity().getString(R.string.restore))
                .content(getActivity().getString(R.string.restore_prompt))
                .positiveText(getActivity().getString(R.string.yes))
                .negativeText(getActivity().getString(R.string.no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestSafRestore();
                        dialog.dismiss();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Use the Storage Access Framework to request user's restore location
    private void requestSafRestore() {

        // ACTION_OPEN_DOCUMENT selects an existing file rather than creating one; the title extra
        // and the any-type filter match the backup picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, DEFAULT_BACKUP_FILENAME);
        intent.setType("*/*");

        // As with backup, launches only if an activity resolves the intent, and otherwise shows
        // the restore-failed toast.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_RESTORE_SAF);
        } else
            Toast.makeText(getActivity().getBaseContext(), R.string.restore_failed,
                    Toast.LENGTH_LONG).show();
    }

    // Now we have the user's location do the restore
    private void doSafRestore(Uri uri) {

        // The order of steps matters. The file is overwritten first, then the provider's
        // resetDatabase runs, then observers of the items Uri are notified so lists reload, and
        // finally the watch is resynced from the restored data.
        if (restoreDatabaseSaf(uri)) {
            // Now reset / regenerate database
            final ContentProviderClient contentProviderClient = getContext().getContentResolver().
                    acquireContentProviderClient(ItemContentProvider.AUTHORITY);
            // The cast relies on the provider running in this process, because
            // getLocalContentProvider returns null for a provider in another process.
            final ItemContentProvider itemContentProvider = (ItemContentProvider) contentProviderClient.getLocalContentProvider();
            itemContentProvider.resetDatabase();
            // Releases the client acquired above once the reset is done.
            contentProviderClient.release();

            // Update views
            getActivity().getContentResolver().notifyChange(ItemContentProvider.CONTENT_ITEMS_URI, null);
            resyncWearData();

            Toast.makeText(getActivity().getBaseContext(), R.string.restore_complete,
                    Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getActivity().getBaseContext(), R.string.restore_failed,
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Overwrites main.db with the bytes of the chosen document, copied in 1024-byte chunks.
     * Returns true once the input stream is exhausted and false on any IOException, including a
     * Uri that cannot be opened.
     */
    private boolean restoreDatabaseSaf(Uri uri) {

        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
             FileOutputStream fileOutputStream = new FileOutputStream(DATABASE_FILE)) {

            int read;
            byte[] buffer = new byte[1024];

            while ((read = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, read);
            }

            inputStream.close();

            fileOutputStream.flush();
            fileOutputStream.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Shows a dialog with the given title and message and a single OK button that only dismisses
     * it.
     */
    private void materialDialogAlert(Context context, String title, String message) {

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(getActivity().getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // Do a full data sync with the Wear device
    private void resyncWearData() {

        // Starts the settings, labels and items sync services in that order, each with its
        // sync-all action. startService returns at once, so this method does not wait for any of
        // them to finish.
        Intent settingsIntent = new Intent(
                SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS, null,
                getActivity(), SettingsWearSyncService.class);
        getActivity().startService(settingsIntent);

        Intent labelsIntent = new Intent(LabelWearSyncService.ACTION_SYNC_ALL_LABELS, null,
                getActivity(), LabelWearSyncService.class);
        getActivity().startService(labelsIntent);

        Intent itemsIntent = new Intent(ItemWearSyncService.ACTION_SYNC_ALL_ITEMS, null,
                getActivity(), ItemWearSyncService.class);
        getActivity().startService(itemsIntent);
    }

    // Do we have any items to back-up?
    private boolean itemsToBackup() {
        // Queries only the _ID column of all items and reports whether at least one row came back;
        // a null cursor counts as no items. The title sort order has no effect on the count.
        Boolean hasItems = false;
        String[] PROJECTION = new String[]{BaseColumns._ID};
        String orderBy = "title";

        ContentResolver cr = getActivity().getContentResolver();
        Cursor c = cr.query(ItemContentProvider.CONTENT_ITEMS_URI, PROJECTION, null,
                null, orderBy);

        if (c != null) {
            // Move to start
            c.moveToFirst();

            if (c.getCount() >= 1)
                hasItems = true;

            c.close();
        }

        return hasItems;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
	 */
    @Override
    public void onResume() {
        // Registers the listener so later edits refresh their summaries, then runs initSummary to
        // refresh every summary in case values changed while the screen was paused.
        super.onResume();

        // Preferences is updated, watch for changes!
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        initSummary();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onPause()
	 */
    @Override
    public void onPause() {
        // Pushes the current settings to the watch every time the screen is left, so edits reach
        // the device without a manual resync. The listener is then unregistered to pair with the
        // registration in onResume.
        super.onPause();

        // Lets sync any settings the wear device might have
        Intent settingsIntent = new Intent(SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS, null,
                getActivity(), SettingsWearSyncService.class);
        getActivity().startService(settingsIntent);

        // Preferences is updated, no longer need to watch for changes!
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // findPreference returns null for a key not on this screen; updatePrefsSummary ignores
        // null, so changes to other preferences are skipped.
        updatePrefsSummary(sharedPreferences, findPreference(key));
    }


    //
    // Preference Summary Code
    //

    /**
     * Set summary for all the preferences that may have been changed by the
     * user.
     */
    protected void initSummary() {
        // Walks only the top-level entries; initPrefsSummary recurses into any categories.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            initPrefsSummary(
                    getPreferenceManager().getSharedPreferences(),
                    getPreferenceScreen().getPreference(i)
            );
        }
    }

    /**
     * Init preference summary for the specified preference (recursive on
     * children, if PreferenceCategory...).
     *
     * @param preference The preference to init.
     */
    protected void initPrefsSummary(SharedPreferences sharedPreferences,
                                    Preference preference) {
        // PreferenceCategory: recursive call.
        if (preference instanceof PreferenceCategory) {
            // Categories hold no value of their own, so each child is visited instead, to any
            // depth of nesting.
            PreferenceCategory category = (PreferenceCategory) preference;
            for (int i = 0; i < category.getPreferenceCount(); ++i)
                initPrefsSummary(sharedPreferences,
                        category.getPreference(i)
                );
        }
        // Otherwise, update summary for preference.
        else
            updatePrefsSummary(sharedPreferences, preference);
    }

    /**
     * Update summary for the specified preference, if necessary.
     *
     * @param preference The preference to update.
     */
    protected void updatePrefsSummary(SharedPreferences sharedPreferences,
                                      Preference preference) {
        // Guards against the null that findPreference gives for keys not on this screen.
        if (preference == null)
            return;

        // Update summary for list preference (current setting value).
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // getEntry returns the visible label for the stored value, so the summary shows the
            // choice as the user saw it in the list.
            listPreference.setSummary(listPreference.getEntry());
        }
        // Update summary for edit text preference (current setting value).
        else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            editTextPreference.setSummary(editTextPreference.getText());
        }
        // Update basic preference for version change
        else if (!(preference instanceof MultiSelectListPreference)) {
            // Any preference that is not a list, text or multi-select type ends up here, but only
            // the one keyed prefVersion gets a summary: the app's version name.
            if (preference.getKey().equals("prefVersion"))
                preference.setSummary(getVersionName(preference.getContext()));
        }
        // Update summary for multi select (list of current values)
        else if (preference instanceof MultiSelectListPreference) {
            // The previous branch takes every preference that is not a multi-select, so only a
            // MultiSelectListPreference reaches this one.
            MultiSelectListPreference multiSelectPreference = (MultiSelectListPreference) preference;

            // Joins the labels of the selected values with ';'. The separator stays empty until
            // the first label is added, so values a and b labelled A and B give "A;B". Values
            // missing from the value list, or a null entries array, are skipped.
            String summary = "";
            String seperator = "";
            for (String s : multiSelectPreference.getValues()) {
                CharSequence entry = null;
                int index = multiSelectPreference.findIndexOfValue(s);

                if (index >= 0 && multiSelectPreference.getEntries() != null)
                    entry = multiSelectPreference.getEntries()[index];

                if (entry != null) {
                    summary += seperator + entry;
                    seperator = ";";
                }
            }

            multiSelectPreference.setSummary(summary);
        }
    }

    /**
     * Reads the raw resource line by line and appends a newline after each line, so the result
     * always ends with one. An IOException gives an empty string. Closing the reader in finally
     * also closes the wrapped resource stream.
     */
    private String getContent(Context context, int id) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream inputStream = context.getResources().openRawResource(id);
            in = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append('\n');
            }
            return buf.toString();
        } catch (IOException e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * Closes the argument if it is non-null and swallows any IOException, so it can run in a
     * finally block without replacing the method's return value.
     */
    private void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

    /**
     * Return the applications version name ie 1.2.3
     *
     * @return Version String ie 1.2.3 blank string if anything fails
     */
    private String getVersionName(Context context) {
        // Looks up this app's own package info; on NameNotFoundException the method falls through
        // and returns an empty string.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return "";
    }


    /**
     * Converts between amount text and an integer count of hundredths using the default locale's
     * currency format, which is held statically and shared by both methods.
     */
    public static class Utils {
        private static final NumberFormat FORMAT_CURRENCY = NumberFormat.getCurrencyInstance();

        /**
         * Parse digits as amount currency
         *
         * @param digits pure digits to parse
         * @return int parsed value
         */
        public static int parseAmountToPureDigits(String digits) {
            // First tries the locale currency format, then plain decimal parsing. The value is
            // rounded half-up to two places and shifted two places right. In a US-style locale
            // "$12.50" gives 1250, and "12.3" fails the currency parse but gives 1230 as a plain
            // decimal. Text neither parser accepts gives 0.
            int amount = 0;

            try {
                Number value = FORMAT_CURRENCY.parse(digits);
                amount = new BigDecimal(value.doubleValue())
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .movePointRight(2)
                        .intValue();
            } catch (ParseException e1) {
                try {
                    amount = new BigDecimal(digits)
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .movePointRight(2)
                            .intValue();
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }

            return amount;
        }

        /**
         * Shifts the integer two places left, formats it as currency, then strips the currency
         * symbol and grouping separator so the text can be parsed again. In a US-style locale
         * 123456 becomes "$1,234.56" and then "1234.56".
         */
        public static String formatPureDigitsToAmount(int digits) {
            BigDecimal bigDecimal = new BigDecimal(digits)
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .movePointLeft(2);

            return FORMAT_CURRENCY.format(bigDecimal.doubleValue())
                    .replace(FORMAT_CURRENCY.getCurrency().getSymbol(), "")
                    .replace(String.valueOf(((DecimalFormat) FORMAT_CURRENCY).getDecimalFormatSymbols()
                            .getGroupingSeparator()), "");
        }
    }

    /**
     * Normalises the field on both focus gain and focus loss by sending its text through the two
     * Utils methods. In a US-style locale "12.5" becomes "12.50" and unparseable text becomes
     * "0.00"; on gaining focus the whole text is selected so it can be typed over.
     */
    class AmountOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            EditText et = (EditText) v;
            et.setText(Utils.formatPureDigitsToAmount(Utils.parseAmountToPureDigits(et.getText().toString())));

            if (hasFocus) {
                et.selectAll();
            }
        }
    }

    /**
     * Input filter that accepts an edit only if the resulting text parses as a number between
     * minimum and maximum inclusive; the no-argument constructor allows 0.0 to 999999.99.
     */
    class NumericRangeFilter implements InputFilter {
        private final double maximum;
        private final double minimum;

        NumericRangeFilter() {
            this(0.0, 999999.99);
        }

        NumericRangeFilter(double min, double max) {
            this.maximum = max;
            this.minimum = min;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text as it would read after the edit: the kept prefix, the inserted
                // span, then the kept suffix. For example, dest "12" with "3" inserted at position
                // 2 gives "123".
                String newVal = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
                // A lone decimal point is let through so the user can begin typing a value such as
                // ".5".
                if (newVal.equals(".")) {
                    return null;
                }
                double input = Double.parseDouble(newVal);
                // Returning null keeps the edit as typed, while returning "" replaces the inserted
                // text with nothing. "1000000" is therefore refused, and so is any text that does
                // not parse.
                if (input <= maximum && input >= minimum) return null;
            } catch (NumberFormatException nfe) {
                return "";
            }
            return "";
        }
    }
}
