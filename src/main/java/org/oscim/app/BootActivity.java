/*
 * Gates app start on a set of runtime permissions and on the app being exempt from battery
 * optimization, then forwards to the map screen or the purchase screen depending on the license.
 * onCreate builds the permission list and wires the OK button. onResume re-checks both conditions
 * each time the activity returns to the foreground and moves on when both hold.
 * onRequestPermissionsResult handles request code 122, opening the system battery-optimization
 * dialog when the exemption is still missing. Any data URI from the starting intent is handed on
 * to the next screen.
 */
package org.oscim.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import appcompat.CompatActivity;

import corecompat.SelfPermissions;

import java.util.ArrayList;

import bravavan.com.R;

import ui.ButtonClickListener;

public class BootActivity extends CompatActivity {

    public String[]	permissions;
    public Button okButton;

    /**
     * Asks the PowerManager whether this package is exempt. Both onResume and the
     * permission-result handler use this as the second condition before launching the next screen.
     */
    public final boolean isBatteryOptimizationIgnored() {
        PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(this.POWER_SERVICE);
        return  powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());
    }

    public final void launchNextActivity(){
        Log.d("BootActivity", "OnPermissionsGranted, hasLicense: " + App.hasLicense() );
        // MapActivity is chosen when App.hasLicense() is true, otherwise TrackyIAPActivity.
        Intent newActivity = new Intent(this, App.hasLicense() ? MapActivity.class: TrackyIAPActivity.class);

        newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        Intent intent = getIntent();
        // Only the data URI of the starting intent is carried over, so a view or open request that
        // reached the app through this screen goes on to the next one. Action and type are only
        // logged.
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            Uri uri = intent.getData();
            if (uri != null) {
                Log.d("BootActivity", String.format("received intent %s %s: %s", action, type, uri.toString()));
                newActivity.setData(uri);
            }
        }

        startActivity(newActivity);
        // Finishing removes this screen, so back navigation from the next one does not return
        // here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BootActivity", "onCreate");

        setContentView(R.layout.activity_boot);

        ArrayList<String> permissionsList = new ArrayList<String>();
        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsList.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        // ACCESS_BACKGROUND_LOCATION exists only from Android Q (API 29). The list therefore has
        // five entries on older versions and six on Q and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        // Kept as an array in the permissions field so onResume can check each entry on every
        // return to the foreground.
        permissions = new String[permissionsList.size()];
        permissionsList.toArray(permissions);

        okButton = findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new ButtonClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("BootActivity", "onRequestPermissionsResult");
        // Results for any other request code are ignored.
        if (122 == requestCode) {
            // An empty grantResults array, from an interrupted request, counts as not granted.
            boolean allGranted = grantResults.length > 0;

            for (int result : grantResults) {
                if (PackageManager.PERMISSION_GRANTED != result) {
                    Log.w("BootActivity", "not all granted");
                    allGranted = false;
                    break;
                }
            }

            if(allGranted == true) {

                if (! isBatteryOptimizationIgnored()) {

                    if (! isBatteryOptimizationIgnored()) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        settingsIntent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        // The dialog's result is not read in this method. When the dialog closes,
                        // onResume runs again and re-checks both conditions.
                        startActivityForResult(settingsIntent, 122);
                    }

                    okButton.setVisibility(View.VISIBLE);

                } else {
                    launchNextActivity();
                }
            }
            else{
                // Any single denial leaves the user on this screen with the OK button visible.
                okButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BootActivity", "onResume");

        String[] permissions_to_check = this.permissions;
        Log.d("BootActivity", "hasPermissions");

        boolean gotPermissions = true;

        // If the permissions array was never built, nothing is checked and only the battery
        // condition decides.
        if (permissions_to_check != null) {
            for (String permission : permissions_to_check) {
                if (SelfPermissions.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.w("BootActivity", "hasPermissions: no permission for " + permission);
                    gotPermissions = false;
                    break;
                }
            }
        }

        // When either condition fails, the activity simply stays open until the user acts on the
        // OK button.
        if (gotPermissions == true) {
            if (isBatteryOptimizationIgnored()) {
                launchNextActivity();
            }
        }
    }
}
