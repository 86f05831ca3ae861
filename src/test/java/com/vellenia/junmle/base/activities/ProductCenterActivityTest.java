/*
 * Checks the product center screen: the series menu, the tiles that open each device screen, and
 * the dialog that lists the permission groups still missing. Each test grants permissions through
 * the application shadow before it builds the activity, because the activity decides during setup
 * whether to show the dialog. With all six granted no dialog appears; with only the Bluetooth pair
 * granted, the location and storage rows show. Permission results are then fed back by hand, since
 * Robolectric shows no system prompt.
 */
package com.vellenia.junmle.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.vellenia.junmle.E_200B.activites.MainActivityE200B;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.activities.MainActivityUvD300;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.ui.activity.JiaShiQiMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductCenterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstTimeInThisProcess() {
        // This is a static field, so a value set by one test would carry into the next test in the
        // same JVM; resetting it here gives each test the same starting state.
        SjtyApplication.isShow = false;
    }

    /** S4: the series menu changes the title and shown panel; each tile opens its device screen. */
    @Test
    public void seriesMenuAndTiles() {
        // All six permissions the screen checks are granted, so no permission dialog may appear,
        // as the null check below requires.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductCenterActivity activity = Robolectric.buildActivity(ProductCenterActivity.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        TextView series = activity.findViewById(R.id.selectProTitleText);
        // Each menu click sets the series title and swaps which product panel is visible.
        activity.findViewById(R.id.jiashiqiProductMenuView).performClick();
        assertEquals(activity.getString(R.string.jiashiqixilie), series.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jiashiqiProView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.xiangxunProView).getVisibility());
        activity.findViewById(R.id.jiashiqi1View).performClick();
        // Each tile must start its device activity at once. getNextStartedActivity also removes
        // the Intent it returns, so each later check sees only the start that follows it.
        assertEquals(JiaShiQiMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.kongjingProductMenuView).performClick();
        assertEquals(activity.getString(R.string.kongjingxilie), series.getText().toString());
        activity.findViewById(R.id.xiagnxunProductMenuView).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xiangxunProView).getVisibility());
        activity.findViewById(R.id.uvd300View).performClick();
        assertEquals(MainActivityUvD300.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.e200BView).performClick();
        assertEquals(MainActivityE200B.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** S4: one row per missing group; a row asks for its group, or opens the settings page. */
    @Test
    public void permissionDialogRows() {
        // Only the two Bluetooth permissions are granted, so the Bluetooth row is hidden while the
        // location and storage rows show.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ProductCenterActivity activity = Robolectric.buildActivity(ProductCenterActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_blue).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_location).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_read_write).getVisibility());

        // With a rationale due for location, its switch must ask through a runtime request with
        // code 4 instead of opening the settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        dialog.findViewById(R.id.iv_location_switch).performClick();
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Fine location has not been granted in the application shadow, so the location row hides
        // only because of the granted entry in this result array.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_location).getVisibility());

        // No rationale is set for storage, so its switch must open the app details settings
        // instead of asking.
        dialog.findViewById(R.id.iv_read_write_switch).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Location is granted in the shadow before the storage result with code 5 arrives, so once
        // storage reports granted no group is missing and the dialog closes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(dialog.isShowing());
    }
}
