/*
 * UI tests of the E-200B sprayer screens against a simulated device placed in range at MAC for
 * each test. Each test opens the main screen through the base class helpers, taps views by id and
 * checks both what the screen shows and what the device received: power, level, work-time code,
 * durations and stored timers. Screens opened from another are picked up with next(), and run(ms)
 * is called wherever a device reply or a delay must arrive before the check.
 */
package com.vellenia.junmle.E_200B;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.junmle.E_200B.activites.E200BAddOrUpdateCustomTimerActivity;
import com.vellenia.junmle.E_200B.activites.E200BCustomTimerActivity;
import com.vellenia.junmle.E_200B.activites.SparyDurationActivity;
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.E_200B.activites.MainActivityE200B;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BleListActivity;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.ble.DeviceScreenTest;
import com.vellenia.stubs.devices.E200BDevice;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** E1-E6 on the E-200B screens against the stand-in "E-200B", then a delete and its new query. */
public class E200BScreensTest extends DeviceScreenTest {
    private static final Class<MainActivityE200B> MAIN = MainActivityE200B.class;
    /**
     * A field initialiser, so each test instance starts with a fresh device in range.
     */
    private final E200BDevice e200b = E200BDevice.inRange(MAC);

    /**
     * True only while the power icon's background is a running frame animation; a static image or
     * a stopped animation reads as not spraying.
     */
    private static boolean spraying(Activity main) {
        Drawable icon = main.findViewById(R.id.proIconView).getBackground();
        return icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning();
    }

    @Test
    public void openingTheScreenConnectsSyncsTimeShowsTheStatusAndReconnectsAfterADrop() {
        Activity main = open(MAIN);
        assertTrue(e200b.isNotifying());
        // A clock on the device shows that the screen synced the time on connect.
        assertNotNull(e200b.getClock());
        assertEquals("Stopped", text(main, R.id.powerText));
        assertEquals("Level 1", text(main, R.id.durationText));
        assertEquals("No time limit", text(main, R.id.timerText));
        assertEquals(R.mipmap.battery4, shadowOf(main.findViewById(R.id.batteryIcon).getBackground()).getCreatedFromResId());
        assertFalse(spraying(main));
        e200b.dropLink();
        // Shortly after the drop the link is down; within the next second the screen has connected
        // again and turned notifications back on.
        run(100);
        assertFalse(e200b.isConnected());
        run(1000);
        assertTrue(e200b.isNotifying());
        assertEquals("No time limit", text(main, R.id.workStatusText));
    }

    @Test
    public void sprayingSwitchesOnWithTheAnimationAndOff() {
        Activity main = open(MAIN);
        click(main, R.id.powerBt);
        assertEquals(1, e200b.getPower());
        assertEquals("Running", text(main, R.id.powerText));
        assertTrue(spraying(main));
        click(main, R.id.powerBt);
        assertEquals(0, e200b.getPower());
        assertEquals("Stopped", text(main, R.id.powerText));
        assertFalse(spraying(main));
    }

    @Test
    public void workTimeIsPickedAndTheCountdownShown() {
        Activity main = open(MAIN);
        click(main, R.id.timerView);
        // Confirming without a choice keeps work-time code 0.
        click(main, R.id.setWorkTimeSureBt);
        assertEquals(0, e200b.getWorkTimeCode());
        click(main, R.id.timerView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.workTimeView).getVisibility());
        click(main, R.id.workTime90mView);
        assertTrue(main.findViewById(R.id.workTime90mBt).isSelected());
        click(main, R.id.setWorkTimeSureBt);
        assertEquals(View.GONE, main.findViewById(R.id.workTimeView).getVisibility());
        // The 90-minute choice is sent as work-time code 3.
        assertEquals(3, e200b.getWorkTimeCode());
        assertEquals("Work time 90min", text(main, R.id.timerText));
        click(main, R.id.powerBt);
        e200b.tick(75);
        run(100);
        // Worked example: 90 min is 5400 s, and after 75 s have ticked 5325 s remain, shown as
        // 88min45s.
        assertEquals("Time left:88min45s", text(main, R.id.workStatusText));
    }

    @Test
    public void sprayLevelIsChosenAndALevelsSecondsEditedAndReadBack() {
        Activity main = open(MAIN);
        click(main, R.id.durationView);
        Activity levels = next(main, SparyDurationActivity.class).get();
        assertEquals("Level 1(Work 10s,Stop 30s)", text(levels, R.id.level_1_text));
        assertEquals(View.VISIBLE, levels.findViewById(R.id.level_1_bt).getVisibility());
        // Picking level 3 sends it and moves the tick mark from level 1 to level 3.
        click(levels, R.id.level3View);
        assertEquals(3, e200b.getLevel());
        assertEquals(View.GONE, levels.findViewById(R.id.level_1_bt).getVisibility());
        assertEquals(View.VISIBLE, levels.findViewById(R.id.level_3_bt).getVisibility());

        click(levels, R.id.level2EditBt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar work = dialog.findViewById(R.id.sparyDurationSeekbar);
        work.setProgress(15);
        // setProgress alone does not fire the release event, so the listener is called by hand as
        // a finger lift would call it.
        shadowOf(work).getOnSeekBarChangeListener().onStopTrackingTouch(work);
        // Progress 15 is expected to read as 25s.
        assertEquals("25s", ((TextView) dialog.findViewById(R.id.sparyText)).getText().toString());
        dialog.findViewById(R.id.sureBt).performClick();
        run(100);
        // Only level 2's work seconds change; its stop time stays 30.
        assertArrayEquals(new int[]{25, 30}, e200b.getDurations(2));
        assertEquals("Level 2(Work 25s,Stop 30s)", text(levels, R.id.level_2_text));

        click(main, R.id.durationView);
        // Reopening the level screen still shows the edit, so it outlives the screen that made it.
        assertEquals("Level 2(Work 25s,Stop 30s)", text(next(main, SparyDurationActivity.class).get(), R.id.level_2_text));
    }

    @Test
    public void customTimersAreAddedWithLevelTimeAndDaysAndSwitchedOff() {
        Activity main = open(MAIN);
        click(main, R.id.customeModeView);
        ActivityController<E200BCustomTimerActivity> list = next(main, E200BCustomTimerActivity.class);
        click(list.get(), R.id.addTimerBt);
        Activity add = next(list.get(), E200BAddOrUpdateCustomTimerActivity.class).get();
        // Expected to land on 22:15: the hour wheel wraps backwards past 0, and the minute wheel
        // moves fifteen steps forward.
        drag(add, R.id.hourCycleWheel, -2);
        drag(add, R.id.minitesCycleWheel, 15);
        pickDays(add, R.id.repeatSat, R.id.repeatSun);
        click(add, R.id.level3View);
        click(add, R.id.timer2View);
        assertTrue(add.findViewById(R.id.level3Bt).isSelected());
        click(add, R.id.rightBt);
        // Timer 1 is stored with its switch on first, then hour, minute, the day set, level 3 and
        // work-time choice 2.
        assertArrayEquals(new int[]{1, 22, 15, 0xC0, 3, 2}, e200b.getTimer(1));

        // Pausing and resuming makes the list load the timers again, so the new one shows.
        list.pause().resume();
        View row = row(list.get(), R.id.customListView, 0);
        assertEquals("22:15", rowText(row, R.id.timeTextView));
        assertEquals("Sat,Sun,", rowText(row, R.id.repeatText));
        row.findViewById(R.id.alarmSwitch).performClick();
        run(100);
        // The row switch toggles only the first field of the stored timer.
        assertEquals(0, e200b.getTimer(1)[0]);
        row.findViewById(R.id.alarmSwitch).performClick();
        run(100);
        assertEquals(1, e200b.getTimer(1)[0]);
    }

    @Test
    public void deviceManagerConnectsTheSprayerSideMenuOpensScreensAndBackDisconnects() {
        Activity main = open(MAIN);
        click(main, R.id.back);
        click(main, R.id.connectView);
        ActivityController<BleListActivity> manager = next(main, BleListActivity.class);
        // The manager screen is told which device name to look for.
        assertEquals("E-200B", manager.getIntent().getStringExtra("deviceName"));
        View row = row(manager.get(), R.id.deviceListView, 0);
        assertEquals("E-200B", rowText(row, R.id.name));
        ((ListView) manager.get().findViewById(R.id.deviceListView)).performItemClick(row, 0, 0);
        // Gives the connect and the notification setup time to finish before the checks.
        run(1500);
        assertTrue(e200b.isNotifying());
        assertTrue(DeviceConnectedBus.getInstance(main).getDevice(MAC) instanceof SjtyE200BleDevice);
        click(manager.get(), R.id.back);
        click(main, R.id.powerBt);
        assertEquals(1, e200b.getPower());

        // The contact entry is hidden on this screen.
        assertEquals(View.GONE, main.findViewById(R.id.conntactView).getVisibility());
        // Each row holds the menu view to tap, the class name after the common package prefix, and
        // the expected title extra, null where none is passed.
        Object[][] entries = {
                {R.id.personalView, "base.activities.PersonalCenterActivity", null},
                {R.id.messageView, "base.messagePush.MessageActivity", null},
                {R.id.fadebackView, "base.fadeback.FadebackActivity", null},
                {R.id.userAgarmentView, "base.activities.WebViewActivity", "User agreement"},
                {R.id.privacyPolicyView, "base.activities.WebViewActivity", "Privacy policy"}};
        for (Object[] entry : entries) {
            click(main, (int) entry[0]);
            // Takes the intent that this tap started, so each check sees only its own entry.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("com.vellenia.junmle." + entry[1], intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getStringExtra("title"));
        }
        main.onBackPressed();
        // Leaving the main screen finishes it and drops the link.
        run(300);
        assertTrue(main.isFinishing());
        assertFalse(e200b.isConnected());
    }

    @Test
    public void aDeletedTimerIsGoneAfterTheNewQuery() {
        Activity main = open(MAIN);
        SjtyE200BleDevice device = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(main).getDevice(MAC);
        for (int id = 1; id <= 2; id++) {
            CustomTimer timer = new CustomTimer(id);
            // Timers 1 and 2 get hours 7 and 8, so after the first row is deleted only 08:00
            // remains.
            timer.setHour(6 + id);
            device.setCustomeMode(timer, true, null);
        }
        click(main, R.id.customeModeView);
        Activity list = next(main, E200BCustomTimerActivity.class).get();
        row(list, R.id.customListView, 0).findViewById(R.id.delete).performClick();
        run(300);
        assertNull(e200b.getTimer(1));
        // The list is rebuilt from the new query and is left with one row.
        assertEquals(1, ((ListView) list.findViewById(R.id.customListView)).getAdapter().getCount());
        assertEquals("08:00", rowText(row(list, R.id.customListView, 0), R.id.timeTextView));
    }

    @Test
    public void closedScreensNoLongerHearTheDevice() {
        Activity main = open(MAIN);
        click(main, R.id.durationView);
        // Has no assertions of its own: it opens each sub-screen and closes it through the helper,
        // the add screen before the list.
        close(next(main, SparyDurationActivity.class));
        click(main, R.id.customeModeView);
        ActivityController<E200BCustomTimerActivity> list = next(main, E200BCustomTimerActivity.class);
        click(list.get(), R.id.addTimerBt);
        close(next(list.get(), E200BAddOrUpdateCustomTimerActivity.class));
        close(list);
    }
}
