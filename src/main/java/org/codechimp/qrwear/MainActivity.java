package org.codechimp.qrwear;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.BillingStandIn;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

import org.codechimp.qrwear.common.Label;

/**
 * The phone's start: a toolbar, the navigation drawer, and a container showing the item list of
 * the chosen label or the settings.
 */
public class MainActivity extends AppCompatActivity implements ItemListFragment.ItemListFragmentCallbacks,
        NavigationDrawerCallbacks {

    private static final String TAG = "Main";

    private Toolbar toolbar;
    private FloatingActionsMenu floatingActionsMenu;
    private NavigationDrawerFragment navigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The menu's add button opens EditActivity for a new item
        floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        findViewById(R.id.action_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionsMenu.collapse();
                startActivity(new Intent(MainActivity.this, EditActivity.class));
            }
        });

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ManageLabelsActivity.REQUEST_MANAGELABELS) {
            navigationDrawerFragment.readLabels();
        }
    }

    // Position 0 lists all items (-1), position n the n-th label
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        long labelId = -1;
        String title = getString(R.string.all_items);
        if (position > 0) {
            labelId = getLabelsIds().get(position);
            title = getLabelsTitles().get(position);
        }
        floatingActionsMenu.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ItemListFragment.newInstance(labelId, title))
                .commit();
    }

    @Override
    public void onSettingsItemSelected() {
        floatingActionsMenu.collapse();
        floatingActionsMenu.setVisibility(View.GONE);
        onSectionAttached(getString(R.string.settings));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    public void onPurchaseItemSelected() {
        BillingStandIn billing = new BillingStandIn(this, BillingConstants.base64EncodedPublicKey);
        billing.launchPurchaseFlow(this, BillingConstants.SKU_PREMIUM, BillingConstants.RC_REQUEST,
                new BillingStandIn.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(boolean purchased, String sku) {
                        Log.i(TAG, "Purchase of " + sku + ": " + purchased);
                        Toast.makeText(MainActivity.this,
                                purchased ? R.string.purchase_complete : R.string.purchase_not_completed,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onManageLabelsItemSelected() {
        startActivityForResult(new Intent(this, ManageLabelsActivity.class), ManageLabelsActivity.REQUEST_MANAGELABELS);
    }

    // Opening the drawer ends the list's selection and collapses the floating menu
    @Override
    public void onNavigationDrawerOpen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof ItemListFragment && ((ItemListFragment) fragment).actionMode != null) {
            ((ItemListFragment) fragment).actionMode.finish();
        }
        floatingActionsMenu.collapse();
    }

    public void onSectionAttached(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public FloatingActionsMenu getFloatingActionsMenu() {
        return floatingActionsMenu;
    }

    // Index 0 is "no label" (id 0), then the drawer's labels
    @Override
    public ArrayList<Long> getLabelsIds() {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(0L);
        for (Label label : navigationDrawerFragment.getLabels()) {
            ids.add(label.labelId);
        }
        return ids;
    }

    @Override
    public ArrayList<String> getLabelsTitles() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.edit_no_label));
        for (Label label : navigationDrawerFragment.getLabels()) {
            titles.add(label.labelTitle);
        }
        return titles;
    }
}
