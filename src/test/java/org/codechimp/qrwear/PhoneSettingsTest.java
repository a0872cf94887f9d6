/*
 * Walks through the phone's settings screen in a single scenario. It checks the summaries and the
 * version, then the licence, EULA and help entries. It backs up to a temporary file through a
 * stubbed document picker and restores that file over a newer change. It then checks the three
 * resync services and the settings sync that starts when the user leaves the screen. The picker's
 * filters must be registered before the backup click, because both the backup and the restore go
 * through Storage Access Framework intents. The restore is checked against the database itself
 * through storedTitles, and the started services are compared as sets of actions.
 */
package org.codechimp.qrwear;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.preference.ListPreference;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.larswerkman.licenseview.LicenseView;

import org.codechimp.qrwear.common.ItemContentProvider;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneSettingsTest extends PhoneActivityTest {

    @Test
    public void settingsShowAboutBackUpRestoreResyncAndSyncOnLeaving() throws Exception {
        addItem("Gym", 0);
        start();
        // The drawer helper switches the container to the settings fragment, which is then fetched
        // by its container id.
        drawer(app.getString(R.string.settings));
        assertEquals(app.getString(R.string.settings), main.getSupportActionBar().getTitle());
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);

        // summaries and the version
        ListPreference method = (ListPreference) settings.findPreference("prefNotificationMethod");
        // With no stored preference, the notification method summary shows the card option.
        assertEquals(app.getString(R.string.pref_notification_method_card), method.getSummary());
        // The expected version is read from the package manager, so the test follows whatever
        // versionName the build sets; it only requires the value to be non-empty.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        assertEquals(version, settings.findPreference("prefVersion").getSummary());

        // licences list the libraries, the EULA shows its text, help opens the browser
        settings.findPreference("prefLicenses").performClick();
        // The licence list sits inside the dialog's custom view, so its text is reached by walking
        // that view.
        LicenseView licenses = (LicenseView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.licenseview);
        StringBuilder listed = new StringBuilder();
        for (TextView row : textViews(licenses, new ArrayList<TextView>())) {
            listed.append(row.getText()).append('\n');
        }
        for (String library : new String[]{"Android Support Library", "Material Dialogs", "FloatingActionButton", "ZXing"}) {
            // The collected text is passed as the failure message, so a missing library shows what
            // was actually listed.
            assertTrue(listed.toString(), listed.toString().contains(library));
        }
        settings.findPreference("prefEULA").performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("End user licence agreement"));
        settings.findPreference("prefHelp").performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Only the scheme is checked, so the help link's address can change without breaking the
        // test.
        assertEquals("http", help.getData().getScheme());

        // backup into the document the picker returns
        documentPicker();
        // A real temporary file stands in as the document the picker returns, and the app writes
        // the backup into it through a file URI.
        File backup = File.createTempFile("backup", ".db");
        settings.findPreference("prefBackup").performClick();
        // The backup starts a create-document request for a result; answering it with RESULT_OK
        // and the file's URI completes the backup.
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals(app.getString(R.string.backup_complete), ShadowToast.getTextOfLatestToast());
        // A non-empty file shows that data was written, not only that the toast appeared.
        assertTrue(backup.length() > 0);

        // restore it over a later change: the provider reads the backup and the resync starts
        addItem("Pool", 0);
        // The returned list is not used; the call is made before the restore so that the later set
        // of actions reflects what the restore starts.
        startedServices();
        settings.findPreference("prefRestore").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals(app.getString(R.string.restore_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Gym"), storedTitles());
        // After a restore, all three kinds of data (settings, labels and items) are pushed again.
        HashSet<String> resync = new HashSet<>(Arrays.asList(SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS,
                LabelWearSyncService.ACTION_SYNC_ALL_LABELS, ItemWearSyncService.ACTION_SYNC_ALL_ITEMS));
        // The actions are compared as a set, so the order and any repeats of a service do not
        // matter.
        assertEquals(resync, actions(startedServices()));

        // resync by hand
        settings.findPreference("prefResync").performClick();
        assertEquals(app.getString(R.string.resync_started), ShadowToast.getTextOfLatestToast());
        assertEquals(resync, actions(startedServices()));

        // leaving settings syncs them
        drawer(app.getString(R.string.all_items));
        assertEquals(Collections.singleton(SettingsWearSyncService.ACTION_SYNC_ALL_SETTINGS), actions(startedServices()));
    }

    /** A document provider's picker, as Android has one, answers both Storage Access Framework requests. */
    private void documentPicker() throws Exception {
        // This is the system document UI's picker component, registered only if the package
        // manager does not already know it.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(picker);
        // One filter per action, each with the default and openable categories and any MIME type,
        // lets both the backup's and the restore's requests resolve to the picker.
        for (String action : new String[]{Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            filter.addDataType("*/*");
            packageManager.addIntentFilterForActivity(picker, filter);
        }
    }

    private List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Sorting by title keeps the list stable when more than one row remains.
        Cursor c = app.getContentResolver().query(ItemContentProvider.CONTENT_ITEMS_URI, new String[]{"title"}, null, null, "title");
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    /**
     * Turns started intents into the set of their actions; for example, two
     * ACTION_SYNC_ALL_SETTINGS intents become one entry.
     */
    private static HashSet<String> actions(List<Intent> intents) {
        HashSet<String> actions = new HashSet<>();
        for (Intent intent : intents) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Collects text views depth-first into the list it is given and returns that same list, so
     * callers can pass a fresh list and use the result directly; any other leaf view adds nothing.
     */
    private static List<TextView> textViews(android.view.View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                textViews(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
