/*
 * UI tests of the UV-D300 steriliser screens against a simulated device, mostly opened through
 * openMain so the device is in range before the screen starts. Each test taps views by id and
 * checks the screen's text and selection state together with what the device stored: power, mode,
 * heat level, sterilisation minutes and timers. Later tests check the rules beneath those screens:
 * status frames of the wrong length are dropped, modes need power, there are at most three timers,
 * and a retry dialog appears when nothing is found.
 */
package com.vellenia.junmle.UV_D300;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.junmle.UV_D300.activities.MainActivityUvD300;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.activities.UVD300AddOrUpdateCustomTimerActivity;
import com.vellenia.junmle.UV_D300.activities.UVD300CustomTimerActivity;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.activities.BleListActivity;
import com.vellenia.junmle.base.ble.DeviceScreenTest;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.stubs.devices.UvD300Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** U1-U8 on the UV-D300 screens against the stand-in "uv-d300", then the rules they rest on. */
public class UvD300ScreensTest extends DeviceScreenTest {
    private static final Class<MainActivityUvD300> MAIN = MainActivityUvD300.class;
    /**
     * Stays null until openMain or a test puts the device in range; tests that start without a
     * device set it later.
     */
    private UvD300Device uv;

    private Activity openMain() {
        // The device must be in range before the screen opens, or the screen starts with nothing
        // to find.
        uv = UvD300Device.inRange(MAC);
        return open(MAIN);
    }

    @Test
    public void openingTheScreenConnectsSyncsTimeAndShowsTheStatusTipsAndAd() throws Exception {
        uv = UvD300Device.inRange(MAC);
        // Built directly so the connecting text can be checked before any time passes.
        Activity main = Robolectric.buildActivity(MAIN).setup().get();
        assertEquals("Connecting…", text(main, R.id.workStatusText));
        run(1000);
        assertTrue(uv.isNotifying());
        assertNotNull(uv.getClock());
        // With nothing running, the countdown reads zero.
        assertEquals("Time left:00min00s", text(main, R.id.workStatusText));
        assertEquals("Stopped", text(main, R.id.powerText));
        assertTrue(main.findViewById(R.id.commonModeBt).isSelected());
        assertEquals("Low", text(main, R.id.hotLevelText));
        assertEquals("10min", text(main, R.id.sterilizationTimeText));
        assertEquals("00h00min", text(main, R.id.totalSterilizationTimeText));
        assertEquals("00:00 start", text(main, R.id.customeTimeTextView));
        ListView tips = main.findViewById(R.id.sterilizationCommonSenseListView);
        // The tips and the ad load asynchronously, so the test waits for them instead of checking
        // once.
        await(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 3);
        ImageView ad = main.findViewById(R.id.adView);
        await(() -> ad.getDrawable() != null);
    }

    @Test
    public void powerSwitchesTheDeviceOnAndOff() {
        Activity main = openMain();
        click(main, R.id.powerBt);
        assertEquals(1, uv.getPower());
        assertEquals("Running", text(main, R.id.powerText));
        // Switching on starts the countdown at the default sterilisation time of 10 minutes.
        assertEquals("Time left:10min00s", text(main, R.id.workStatusText));
        click(main, R.id.powerBt);
        assertEquals(0, uv.getPower());
        assertEquals("Stopped", text(main, R.id.powerText));
    }

    @Test
    public void modeSwitchesBetweenFastAndNormalWhileOn() {
        Activity main = openMain();
        click(main, R.id.powerBt);
        click(main, R.id.fasterModeView);
        // Fast mode is sent as 2 and normal as 1; fast mode also shows the High heat level.
        assertEquals(2, uv.getMode());
        assertTrue(main.findViewById(R.id.fasterModeBt).isSelected());
        assertFalse(main.findViewById(R.id.commonModeBt).isSelected());
        assertEquals("High", text(main, R.id.hotLevelText));
        click(main, R.id.commonModeView);
        assertEquals(1, uv.getMode());
        assertTrue(main.findViewById(R.id.commonModeBt).isSelected());
    }

    @Test
    public void heatLevelIsPickedAndConfirmed() {
        Activity main = openMain();
        click(main, R.id.currHotLevelView);
        // Confirming the picker unchanged keeps heat level 1, the Low shown on opening.
        click(main, R.id.hotLevelSetSureBt);
        assertEquals(1, uv.getHeatLevel());
        click(main, R.id.currHotLevelView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.setHotLevelView).getVisibility());
        click(main, R.id.hotLevel2View);
        assertTrue(main.findViewById(R.id.hotLevel2Bt).isSelected());
        click(main, R.id.hotLevelSetSureBt);
        assertEquals(View.GONE, main.findViewById(R.id.setHotLevelView).getVisibility());
        assertEquals(2, uv.getHeatLevel());
        assertEquals("High", text(main, R.id.hotLevelText));
    }

    @Test
    public void sterilisationTimeIsPickedAndConfirmed() {
        Activity main = openMain();
        click(main, R.id.currSterWorkTimeView);
        // Confirming unchanged keeps 10 minutes.
        click(main, R.id.setSetrilLevelSetSureBt);
        assertEquals(10, uv.getSterilisationTime());
        click(main, R.id.currSterWorkTimeView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.setSetrilLevelView).getVisibility());
        click(main, R.id.setSetrilLevel3View);
        click(main, R.id.setSetrilLevelSetSureBt);
        // The third choice is 30 minutes.
        assertEquals(30, uv.getSterilisationTime());
        assertEquals("30min", text(main, R.id.sterilizationTimeText));
    }

    @Test
    public void customTimersAreAddedEditedAndSwitched() {
        Activity main = openMain();
        click(main, R.id.customeModeView);
        ActivityController<UVD300CustomTimerActivity> list = next(main, UVD300CustomTimerActivity.class);
        click(list.get(), R.id.addTimerBt);
        Activity add = next(list.get(), UVD300AddOrUpdateCustomTimerActivity.class).get();
        assertEquals("Add timer", text(add, R.id.title));
        // The hour wheel goes forward eight steps to 08 and the minute wheel back thirty, expected
        // to wrap to 30.
        drag(add, R.id.hourCycleWheel, 8);
        drag(add, R.id.minitesCycleWheel, -30);
        pickDays(add, R.id.repeatMon, R.id.repeatWed);
        // Days are listed in week order, each followed by a comma.
        assertEquals("Mon,Wed,", text(add, R.id.repet_model));
        click(add, R.id.level2View);
        click(add, R.id.timer3View);
        click(add, R.id.rightBt);
        assertTrue(add.isFinishing());
        // Stored as switch on, hour 8, minute 30, the Mon and Wed day set, level 2, and 30 minutes
        // from the third time choice.
        assertArrayEquals(new int[]{1, 8, 30, 0x0A, 2, 30}, uv.getTimer(1));

        // Pausing and resuming reloads the list so the new timer shows.
        list.pause().resume();
        View row = row(list.get(), R.id.customListView, 0);
        assertEquals("08:30", rowText(row, R.id.timeTextView));
        assertEquals("Mon,Wed,", rowText(row, R.id.repeatText));
        // A new timer is listed with its switch on.
        assertTrue(((Switch) row.findViewById(R.id.alarmSwitch)).isChecked());

        row.findViewById(R.id.clickView).performClick();
        run(100);
        // Tapping a row opens the same screen in edit mode for that timer.
        Activity edit = next(list.get(), UVD300AddOrUpdateCustomTimerActivity.class).get();
        assertEquals("Edit timer", text(edit, R.id.title));
        drag(edit, R.id.hourCycleWheel, -1);
        click(edit, R.id.timer1View);
        click(edit, R.id.rightBt);
        // The edit moves the hour back from 8 to 7 and picks the first time choice, 10 minutes;
        // the other fields stay as they were.
        assertArrayEquals(new int[]{1, 7, 30, 0x0A, 2, 10}, uv.getTimer(1));

        list.pause().resume();
        View timerSwitch = row(list.get(), R.id.customListView, 0).findViewById(R.id.alarmSwitch);
        timerSwitch.performClick();
        run(100);
        // The switch changes only the first field, off and then on again.
        assertEquals(0, uv.getTimer(1)[0]);
        timerSwitch.performClick();
        run(100);
        assertEquals(1, uv.getTimer(1)[0]);
    }

    @Test
    public void deviceManagerFindsAndConnectsTheDeviceAndTheScreenKeepsWorking() {
        Activity main = openMain();
        click(main, R.id.back);
        click(main, R.id.connectView);
        ActivityController<BleListActivity> manager = next(main, BleListActivity.class);
        assertEquals("uv-d300", manager.getIntent().getStringExtra("deviceName"));
        ListView devices = manager.get().findViewById(R.id.deviceListView);
        View row = row(manager.get(), R.id.deviceListView, 0);
        assertEquals("uv-d300", rowText(row, R.id.name));
        devices.performItemClick(row, 0, 0);
        // Gives the connect and setup time to finish before the checks.
        run(1500);
        assertTrue(uv.isConnected());
        assertTrue(DeviceConnectedBus.getInstance(main).getDevice(MAC) instanceof SjtyUvD300BleDevice);
        click(manager.get(), R.id.back);
        // Back on the manager closes it and returns to the main screen, which still controls the
        // device.
        assertTrue(manager.get().isFinishing());
        click(main, R.id.powerBt);
        assertEquals(1, uv.getPower());
        assertEquals("Running", text(main, R.id.powerText));
    }

    /** U7: after the 12 s scan the scan button scans again; a failed connect closes the "please wait". */
    @Test
    public void deviceManagerScansAgainOnTheButtonAndAFailedConnectEndsTheWait() {
        // The manager needs an enabled adapter to scan.
        BluetoothAdapter.getDefaultAdapter().enable();
        Activity manager = Robolectric.buildActivity(BleListActivity.class, new Intent().putExtra("deviceName", "uv-d300")).setup().get();
        // Runs past the 12 s scan; the device is placed in range only afterwards, so only the
        // rescan can find it.
        run(12500);
        uv = UvD300Device.inRange(MAC);
        click(manager, R.id.bleScanBt);
        View row = row(manager, R.id.deviceListView, 0);
        assertEquals("uv-d300", rowText(row, R.id.name));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // Out of reach now: nothing answers the connect, and the phone reports that it failed.
        shadowOf(device).setGattConnectionInterceptor(gatt -> { });
        ((ListView) manager.findViewById(R.id.deviceListView)).performItemClick(row, 0, 0);
        // The wait dialog is showing once the connect is under way.
        run(600);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The failure report alone must close the dialog.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        run(100);
        assertFalse(wait.isShowing());
    }

    @Test
    public void sideMenuEntriesOpenTheirScreensAndBackDisconnects() {
        Activity main = openMain();
        click(main, R.id.back);
        // Back opens the side menu.
        assertEquals(View.VISIBLE, main.findViewById(R.id.moreOtherView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.conntactView).getVisibility());
        // Each row holds the menu view, the class name after the common package prefix, and the
        // expected title extra, null where none is passed.
        Object[][] entries = {
                {R.id.personalView, "base.activities.PersonalCenterActivity", null},
                {R.id.messageView, "base.messagePush.MessageActivity", null},
                {R.id.instructionsView, "base.activities.WebViewActivity", "Instructions"},
                {R.id.newProductView, "base.adverstments.AdversmentsActivity", null},
                {R.id.sterilizationView, "base.tips.TipsActivity", null},
                {R.id.fadebackView, "base.fadeback.FadebackActivity", null},
                {R.id.userAgarmentView, "base.activities.WebViewActivity", "User agreement"},
                {R.id.privacyPolicyView, "base.activities.WebViewActivity", "Privacy policy"}};
        for (Object[] entry : entries) {
            click(main, (int) entry[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("com.vellenia.junmle." + entry[1], intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getStringExtra("title"));
        }
        // Tapping the menu view itself hides it again.
        click(main, R.id.moreOtherView);
        assertEquals(View.GONE, main.findViewById(R.id.moreOtherView).getVisibility());
        main.onBackPressed();
        // Leaving the main screen finishes it and disconnects.
        run(300);
        assertTrue(main.isFinishing());
        assertFalse(uv.isConnected());
    }

    @Test
    public void noDeviceWithinFiveSecondsShowsTheRetryDialogWhoseButtonScansAgain() {
        // Opened with no device in range, unlike in openMain.
        Activity main = open(MAIN);
        run(3900);
        // No retry dialog after 3900 ms, but one shows within the next 200 ms.
        assertNull(ShadowDialog.getLatestDialog());
        run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The device appears before the retry so that the new scan finds it.
        uv = UvD300Device.inRange(MAC);
        dialog.findViewById(R.id.closeBt).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Scanning…", text(main, R.id.workStatusText));
        run(1000);
        assertTrue(uv.isNotifying());
        // Reconnecting after the retry must not switch the device on.
        assertEquals(0, uv.getPower());
    }

    @Test
    public void statusOfTheWrongLengthIsIgnored() {
        Activity main = openMain();
        // Fifteen bytes: the frame is ignored and the screen keeps its values.
        uv.send(0xBB, 0xF6, 1, 2, 2, 30, 0, 0, 0, 90, 8, 0, 0, 0, 0);
        run(100);
        assertEquals("Stopped", text(main, R.id.powerText));
        assertEquals("10min", text(main, R.id.sterilizationTimeText));
        // The same bytes plus one more, sixteen in all, are accepted and switch the shown status
        // to Running, 30min and a total of 01h30min.
        uv.send(0xBB, 0xF6, 1, 2, 2, 30, 0, 0, 0, 90, 8, 0, 0, 0, 0, 0);
        run(100);
        assertEquals("Running", text(main, R.id.powerText));
        assertEquals("30min", text(main, R.id.sterilizationTimeText));
        assertEquals("01h30min", text(main, R.id.totalSterilizationTimeText));
    }

    @Test
    public void modesAreIgnoredWhileTheDeviceIsOff() {
        Activity main = openMain();
        // With the power off, the mode tap changes neither the device nor the screen.
        click(main, R.id.fasterModeView);
        assertEquals(1, uv.getMode());
        assertFalse(main.findViewById(R.id.fasterModeBt).isSelected());
    }

    @Test
    public void aFourthTimerIsRefusedWithTheLimitMessage() {
        Activity main = openMain();
        SjtyUvD300BleDevice device = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(main).getDevice(MAC);
        // Three timers are stored directly through the connected device object, without the
        // screens.
        for (int id = 1; id <= 3; id++) {
            CustomTimer timer = new CustomTimer(id);
            timer.setHour(id);
            device.setCustomeMode(timer, true, null);
        }
        click(main, R.id.customeModeView);
        Activity list = next(main, UVD300CustomTimerActivity.class).get();
        assertEquals(3, ((ListView) list.findViewById(R.id.customListView)).getAdapter().getCount());
        // With three timers the add button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.addTimerBt).getVisibility());
        // Clicked anyway to show that its handler also keeps the limit: a toast appears and no add
        // screen is started.
        click(list, R.id.addTimerBt);
        assertEquals(list.getString(R.string.support_max_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void closedTimerScreensNoLongerHearTheDevice() {
        // Has no assertions of its own: it opens the timer list and the add screen and closes
        // them, the add screen first.
        Activity main = openMain();
        click(main, R.id.customeModeView);
        ActivityController<UVD300CustomTimerActivity> list = next(main, UVD300CustomTimerActivity.class);
        click(list.get(), R.id.addTimerBt);
        close(next(list.get(), UVD300AddOrUpdateCustomTimerActivity.class));
        close(list);
    }
}
