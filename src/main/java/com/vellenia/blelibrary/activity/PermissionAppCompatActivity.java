package com.vellenia.blelibrary.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A screen that first makes sure Bluetooth LE scans can run: on creation, and again after each
 * permission request or settings screen, it asks for the Bluetooth and location permissions and the
 * location service, then calls {@link #onPermissionSuccess()} or {@link #onPermissionFail(boolean)}.
 */
public abstract class PermissionAppCompatActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 0x51;
    private static final int REQUEST_SETTINGS = 0x52;
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private boolean refusedForGood;

    /** Every permission is granted and the location service is on. */
    public abstract void onPermissionSuccess();

    /** A permission is missing or the location service is off; isStop: the user refused for good. */
    public abstract void onPermissionFail(boolean isStop);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (verifyBlePermissions()) {
            report(false);
        } else {
            checkBlePermissions();
        }
    }

    public boolean verifyBlePermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions, or opens the app's settings once the user has refused for good. */
    public void checkBlePermissions() {
        if (refusedForGood) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), REQUEST_SETTINGS);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    public boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Opens the location settings. */
    public void setLocationService() {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                refusedForGood = true;
            }
        }
        report(refusedForGood);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            report(false);
        }
    }

    private void report(boolean isStop) {
        if (verifyBlePermissions() && isLocationEnable(this)) {
            onPermissionSuccess();
        } else {
            onPermissionFail(isStop);
        }
    }
}
