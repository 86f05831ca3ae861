/*
 * Walks the start screen through its launch paths, where the agreement status in
 * SharedPreferencesHelper picks the path. With status 0 the agreement dialog shows, and accepting
 * it leads through enabling Bluetooth, the location settings and a six-permission request to the
 * product center. With status 1 the server's start ad shows with a countdown, along with login,
 * sign-up and skip buttons. System prompts are answered by hand with receiveResult and
 * onRequestPermissionsResult, and the main looper clock is moved forward so the delayed moves
 * fire. The agreement links and the push tag built from the saved city are also checked.
 */
package com.vellenia.junmle.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.loginAndRegister.LoginActivity;
import com.vellenia.junmle.base.loginAndRegister.ServerTestBase;
import com.vellenia.junmle.base.loginAndRegister.SignUpActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Collections;

public class StartActivityTest extends ServerTestBase {
    /**
     * These are the six permissions the first launch asks for. Only their count is compared with
     * the request, so their order here does not affect those checks.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** The preferences helper is a process-wide singleton: each test starts as a first launch. */
    @Before
    public void firstLaunch() {
        // Status 0 means the agreement is not yet accepted, so the dialog shows; laterLaunch saves
        // 1 to skip it.
        SharedPreferencesHelper.getInstance(app).saveUserAgarmentStatus(0);
    }

    private static void tick(int seconds) {
        // Moves the main looper clock forward by whole seconds and runs every posted task that
        // falls due, such as the countdown ticks and the delayed move to the product center.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next screen of this app that was started, past the system's Bluetooth and permission prompts. */
    private static String nextScreen(Activity activity) {
        Intent next;
        // Intents with no component, such as the Bluetooth enable and settings actions, are
        // drained and skipped. Each call removes the Intent it returns, so skipped ones are also
        // gone for later calls, and the loop stops at the first explicit Intent or at null.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    private StartActivity laterLaunch() {
        // The status is saved before setup, so it is already in place when the activity reads it
        // while starting.
        SharedPreferencesHelper.getInstance(app).saveUserAgarmentStatus(1);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** S1: OK saves acceptance, then Bluetooth, location and permissions lead to the product center. */
    @Test
    public void firstLaunchAcceptedGoesThroughTheStepsToTheProductCenter() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okBt).performClick();
        assertEquals(1, SharedPreferencesHelper.getInstance(app).getUserAgarmentStatus());
        // With Bluetooth off, the first step after OK is an ACTION_REQUEST_ENABLE started for a
        // result.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before the OK result is delivered, so the screen finds
        // Bluetooth on when it moves on to the permission request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        // A new int array is filled with zeros, and PERMISSION_GRANTED is 0, so this reports all
        // six permissions as granted under request code 10000.
        activity.onRequestPermissionsResult(10000, PERMISSIONS, granted);
        // The move to the product center is delayed, so the clock is advanced before the next
        // started screen is read.
        tick(4);
        assertEquals(ProductCenterActivity.class.getName(), nextScreen(activity));
    }

    /** S1: "not use" closes the app and saves nothing; refused permissions still lead on. */
    @Test
    public void firstLaunchDeclinedSavesNothing() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // notUseBt must finish the activity without saving acceptance, which leaves status 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.notUseBt).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, SharedPreferencesHelper.getInstance(app).getUserAgarmentStatus());

        // A second launch with Bluetooth already on skips the enable prompt and tests the refusal
        // path instead.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBt).performClick();
        // The denial brings up another dialog, and its tv_ok button must still lead on to the
        // product center.
        activity.onRequestPermissionsResult(10000, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        tick(4);
        assertEquals(ProductCenterActivity.class.getName(), nextScreen(activity));
    }

    /** S1: with location off its settings come first, and the permissions once it is on there; a phone without Bluetooth skips that step. */
    @Test
    public void firstLaunchWithLocationOffOrNoBluetoothReachesThePermissions() {
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With location off, its settings page becomes the first step after OK, ahead of the
        // permission request.
        location.setLocationEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBt).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        location.setLocationEnabled(true);
        // The settings page returns CANCELED even though location is now on, so the screen must
        // move on according to the location state, not the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // Resetting the status to 0 makes the next launch show the agreement dialog again.
        SharedPreferencesHelper.getInstance(app).saveUserAgarmentStatus(0);
        // With Bluetooth reported as unsupported, OK must go straight to the permission request
        // with no enable prompt.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBt).performClick();
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    /** S2: the server's start-page ad, a 3-2-1 countdown, then the product center. */
    @Test
    public void laterLaunchShowsTheAdAndCountsDown() throws Exception {
        StartActivity activity = laterLaunch();
        ImageView ad = activity.findViewById(R.id.adImageView);
        // The ad picture arrives from the server later, so its drawable is awaited, and the ad
        // data must also be saved under "startAd".
        await(() -> ad.getDrawable() != null);
        assertNotNull(SharedPreferencesHelper.getString(app, "startAd", null));
        TextView time = activity.findViewById(R.id.adTimeText);
        tick(1);
        // After one second the countdown must read 2. Every non-digit is stripped, so only the
        // number is compared, whatever label surrounds it.
        assertEquals("2", time.getText().toString().replaceAll("\\D", ""));
        // Nothing may start while the countdown is still running.
        assertNull(nextScreen(activity));
        // Two more seconds finish the 3-2-1 count; the product center must then start and the
        // start screen must finish itself.
        tick(2);
        assertEquals(ProductCenterActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    /** S2: Skip goes at once; login and sign-up open their screens; both hidden with auto-login on. */
    @Test
    public void skipLoginAndSignUp() {
        StartActivity activity = laterLaunch();
        // Each click is checked through nextScreen, which removes the Intent it reads, so each
        // check sees only the start that follows it.
        activity.findViewById(R.id.loginBt).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.signBt).performClick();
        assertEquals(SignUpActivity.class.getName(), nextScreen(activity));
        activity.findViewById(R.id.skipBt).performClick();
        assertEquals(ProductCenterActivity.class.getName(), nextScreen(activity));

        // With auto-login saved as 1, the next launch must hide both the login and sign-up
        // buttons.
        SharedPreferencesHelper.saveAutoLogin(app, 1);
        activity = laterLaunch();
        assertEquals(View.GONE, activity.findViewById(R.id.loginBt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.signBt).getVisibility());
    }

    /** S3: the agreement and privacy links open the web page screen with their title and URL. */
    @Test
    public void agreementLinksOpenTheWebPage() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // view5 must open the user agreement and view7 the privacy policy, going by the titles
        // checked below. Each URL is checked only by its ending or by a fragment it contains.
        dialog.findViewById(R.id.view5).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.user_agreement), page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("pdf_xieyi.pdf"));
        dialog.findViewById(R.id.view7).performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.privacy_policy), page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("privacypolicy"));
    }

    /** S5: the city tag goes to the server and to the push library. */
    @Test
    public void cityTagIsRegistered() throws Exception {
        // The saved city contains a space. The tag must end with an underscore followed by the
        // city with its space turned into an underscore, and some prefix may come before that.
        SharedPreferencesHelper.saveAddress(app, "New York");
        laterLaunch();
        // The tag is registered later, so the server's tag map is polled until it has an entry,
        // and the first value found is taken.
        await(() -> !server.pushTags().isEmpty());
        String tag = server.pushTags().values().iterator().next();
        assertTrue(tag.endsWith("_New_York"));
        // The same single tag must also be stored in the push library's "jpush" preferences under
        // "tags".
        assertEquals(Collections.singleton(tag), app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
        assertFalse(tag.contains(" "));
    }
}
