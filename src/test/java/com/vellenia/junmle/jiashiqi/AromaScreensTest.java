/*
 * Drives the aroma device's screens against an AromaDevice in range and the phone-side shadows:
 * the main screen with its light, music, noise, more and aroma tabs, the device list, and the
 * alarm list and settings. Each test checks both what the screens show and what the device
 * recorded. freshProcess clears the static Base lists and flags and the AudioController singleton
 * before each test, since these outlive activities within one test JVM. openMain fills the aroma
 * and screen fields that cover and comeBack rely on, so every test calls it first. Looper time
 * passes through run, while the noise countdowns run on their own thread and need real
 * Thread.sleep.
 */
package com.vellenia.junmle.jiashiqi;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.ble.DeviceScreenTest;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.ui.activity.AlarmListActivity;
import com.vellenia.junmle.jiashiqi.ui.activity.AlarmSettingsActivity;
import com.vellenia.junmle.jiashiqi.ui.activity.BleListActivity;
import com.vellenia.junmle.jiashiqi.ui.activity.JiaShiQiMainActivity;
import com.vellenia.junmle.jiashiqi.widgets.RectangleColorView;
import com.vellenia.stubs.devices.AromaDevice;
import com.vellenia.stubs.phone.AromaSpeaker;
import com.vellenia.stubs.phone.MediaKeys;
import com.vellenia.stubs.phone.PhoneMedia;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A1-A10 on the Aroma screens against the stand-in "Aroma(BLE)" and the phone's part, then the rules they rest on. */
@Config(shadows = AromaSpeaker.class)
public class AromaScreensTest extends DeviceScreenTest {
    /**
     * The device the current test talks to, set by openMain; its getters show what the screens
     * sent.
     */
    private AromaDevice aroma;
    /**
     * Controller of the main screen, kept so the tests can stop, restart and recreate it.
     */
    private ActivityController<JiaShiQiMainActivity> screen;

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Base.sSjtyJiaShiQiBleDevice = null;
        Base.sAlarmBeanList.clear();
        Base.sMusicList.clear();
        Base.sWhiteNoiseList.clear();
        Base.mPlayName = "";
        Base.isBack = false;
        Base.isBound = false;
        // The private static instance is nulled so that no audio state from an earlier test
        // carries over.
        Field controller = AudioController.class.getDeclaredField("sInstance");
        controller.setAccessible(true);
        controller.set(null, null);
        PhoneMedia.install(RuntimeEnvironment.getApplication());
    }

    private JiaShiQiMainActivity openMain() {
        // The device must be in range before the screen is built. The second of looper time lets
        // connecting, notifying, the clock sync and the status read finish.
        aroma = AromaDevice.inRange(MAC);
        screen = Robolectric.buildActivity(JiaShiQiMainActivity.class).setup();
        run(1000);
        return screen.get();
    }

    /** The screen the main screen started, opened over it as the phone does: the main screen stops. */
    private <T extends Activity> ActivityController<T> cover(Class<T> next) {
        // Stops the main screen first, as happens to a screen covered by another, then builds the
        // screen from main's last started intent.
        screen.pause().stop();
        return next(screen.get(), next);
    }

    /** The top screen, which has finished, closes and the main screen comes back. */
    private void comeBack(ActivityController<? extends Activity> top) {
        // Fails here if the back control did not finish the top screen.
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        // Runs onRestart, onStart and onResume on the main screen, the path by which it returns
        // from under another screen.
        screen.restart().resume();
        run(300);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes a View so that fragment views can be clicked; calls with an Activity still reach
     * DeviceScreenTest's click.
     */
    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        run(300);
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        run(300);
    }

    /** Drags a wheel up one label (40dp) per step, the preview of each step let through. */
    private static void turn(View wheel, int steps) {
        // Unlike drag, sends one MOVE per label, with 50 ms of looper time after each, so the
        // wheel reports every step. At density 2 a label is 80 px, so three steps move y from 500
        // to 260.
        float y = 500;
        float item = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < steps; i++) {
            y -= item;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
            run(50);
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static View item(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // A RecyclerView binds only rows near the visible range, and
        // findViewHolderForAdapterPosition gives null for unbound ones, so the list is scrolled
        // and laid out first.
        recycler.scrollToPosition(position);
        run(100);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View screen, int id) {
        // Returns the resource id the ImageView's drawable was created from, which can be compared
        // with R.mipmap ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the white-noise player plays. */
    private static boolean noisePlays(JiaShiQiMainActivity main) throws ReflectiveOperationException {
        // mAudioPlayer is private, so it is read from the noise fragment by reflection.
        Field player = main.mNoiseFragment.getClass().getDeclaredField("mAudioPlayer");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(main.mNoiseFragment)).isPlaying();
    }

    @Test
    public void openingTheScreenConnectsSyncsTimeReadsStatusAndSwitchesTabs() {
        JiaShiQiMainActivity main = openMain();
        assertTrue(aroma.isNotifying());
        assertNotNull(aroma.getClock());
        assertEquals("Connected", text(main, R.id.tv_ble_status));
        assertTrue(main.findViewById(R.id.iv_ble_status).isSelected());
        assertEquals("Off", text(main, R.id.tv_humidifier_switch));
        assertEquals("Not opened", text(main, R.id.tv_aroma_status));
        // After each tab click, only that tab's icon is selected; the aroma tab comes last, so its
        // fragment is the visible one at the end.
        int[] tabs = {R.id.ll_light, R.id.ll_music, R.id.ll_noise, R.id.ll_more, R.id.ll_aroma};
        int[] icons = {R.id.iv_light_img, R.id.iv_music_img, R.id.iv_noise_img, R.id.iv_more_img, R.id.iv_aroma_img};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (int icon : icons) {
                assertEquals(icon == icons[i], main.findViewById(icon).isSelected());
            }
        }
        assertTrue(main.mAromaFragment.isVisible());
        assertFalse(main.mLightFragment.isVisible());
    }

    /** Opens the device list from the main screen, with the Bluetooth and location rights and location on. */
    private ActivityController<BleListActivity> openDeviceList(JiaShiQiMainActivity main) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(main, R.id.rl_ble_list);
        ActivityController<BleListActivity> listScreen = cover(BleListActivity.class);
        return listScreen;
    }

    @Test
    public void deviceListScansConnectsAndDisconnects() {
        JiaShiQiMainActivity main = openMain();
        ActivityController<BleListActivity> listScreen = openDeviceList(main);
        Activity list = listScreen.get();
        // The connected device is listed first, and its row is marked Connected.
        View row = item(list, R.id.rv_ble_show, 0);
        assertEquals("Aroma(BLE)", text(row, R.id.tv_ble_name));
        assertEquals("Connected", text(row, R.id.tv_ble_bind));
        // The scan control toggles: the first tap leaves the search icon visible, and the second
        // shows the progress bar.
        click(list, R.id.ll_scan_ble);
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_search).getVisibility());
        click(list, R.id.ll_scan_ble);
        assertEquals(View.VISIBLE, list.findViewById(R.id.pb_search).getVisibility());

        // Tapping the connected row disconnects the device and hides its bind label; tapping again
        // reconnects, which needs the longer wait before notifying resumes.
        item(list, R.id.rv_ble_show, 0).performClick();
        run(500);
        assertFalse(aroma.isConnected());
        assertEquals(View.INVISIBLE, item(list, R.id.rv_ble_show, 0).findViewById(R.id.tv_ble_bind).getVisibility());
        item(list, R.id.rv_ble_show, 0).performClick();
        run(1000);
        assertTrue(aroma.isNotifying());
        assertEquals(View.VISIBLE, item(list, R.id.rv_ble_show, 0).findViewById(R.id.tv_ble_bind).getVisibility());
        click(list, R.id.ll_back);
        // Back on the main screen, the status still reads Connected after the reconnect made from
        // the list.
        comeBack(listScreen);
        assertEquals("Connected", text(main, R.id.tv_ble_status));
    }

    @Test
    public void humidifierSwitchesLevelsAndSprayModes() {
        JiaShiQiMainActivity main = openMain();
        // Switching on selects the small fog icon. The big fog control then sends level 3,
        // intermittent spray sends mode 2 and continuous spray sends mode 1.
        click(main, R.id.iv_humidifier_switch);
        assertEquals(1, aroma.getFogOn());
        assertEquals("On", text(main, R.id.tv_humidifier_switch));
        assertTrue(main.findViewById(R.id.iv_small_fog).isSelected());
        click(main, R.id.ll_big_fog);
        assertEquals(3, aroma.getFogLevel());
        assertTrue(main.findViewById(R.id.iv_big_fog).isSelected());
        assertFalse(main.findViewById(R.id.iv_small_fog).isSelected());
        click(main, R.id.ll_intermittent_spray);
        assertEquals(2, aroma.getFogMode());
        assertTrue(main.findViewById(R.id.iv_intermittent_spray).isSelected());
        click(main, R.id.ll_continuous_spray);
        assertEquals(1, aroma.getFogMode());
        // Switching off also clears the level icon.
        click(main, R.id.iv_humidifier_switch);
        assertEquals(0, aroma.getFogOn());
        assertEquals("Off", text(main, R.id.tv_humidifier_switch));
        assertFalse(main.findViewById(R.id.iv_big_fog).isSelected());
    }

    @Test
    public void fogTimerIsSetPausedAndResumed() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.tv_fog_switch_timer);
        // Two steps on the wheel give 3 hours, since the untouched wheel reports 1 hour.
        turn(dialog().findViewById(R.id.cycleWheel), 2);
        tap(dialog(), R.id.tv_ok);
        assertEquals(1, aroma.getFogOn());
        assertEquals(3, aroma.getTimerHours());
        assertEquals(1, aroma.getTimerRunning());
        assertEquals("3h", text(main, R.id.tv_fog_switch_timer));
        assertEquals("03 : 00 : 00", text(main, R.id.remaining_time));
        // Sixty-one device seconds take 03:00:00 down to 02:58:59.
        aroma.tick(61);
        run(100);
        assertEquals("02 : 58 : 59", text(main, R.id.remaining_time));
        assertTrue(main.findViewById(R.id.iv_fog_switch_timer).isSelected());
        // The timer icon pauses the device's timer, and a second tap runs it again.
        click(main, R.id.iv_fog_switch_timer);
        assertEquals(0, aroma.getTimerRunning());
        assertFalse(main.findViewById(R.id.iv_fog_switch_timer).isSelected());
        click(main, R.id.iv_fog_switch_timer);
        assertEquals(1, aroma.getTimerRunning());
        assertTrue(main.findViewById(R.id.iv_fog_switch_timer).isSelected());
    }

    @Test
    public void alarmIsAddedWithWheelsRepeatDaysAndRing() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.rl_aroma);
        ActivityController<AlarmListActivity> list = cover(AlarmListActivity.class);
        // The adapter holds one row more than there are alarms, so count − 1 is the number of
        // alarms and the first alarm sits at position 1.
        assertEquals(0, ((ListView) list.get().findViewById(R.id.set_view1)).getAdapter().getCount() - 1);
        click(list.get(), R.id.addBt);
        Activity add = next(list.get(), AlarmSettingsActivity.class).get();
        assertEquals("Add alarm", text(add, R.id.titleName));
        assertEquals(View.VISIBLE, add.findViewById(R.id.lightView).getVisibility());
        // Seven steps on the hour wheel and thirty on the minute wheel, counted from where the
        // wheels start, give 07:30.
        turn(add.findViewById(R.id.hourCycleWheel), 7);
        turn(add.findViewById(R.id.minitesCycleWheel), 30);
        click(add, R.id.repeatView);
        tap(dialog(), R.id.tv_mon);
        tap(dialog(), R.id.tv_fri);
        tap(dialog(), R.id.tv_ok);
        assertEquals("Mon,Fri", text(add, R.id.repetModel));
        click(add, R.id.alarmRingView);
        turn(dialog().findViewById(R.id.cycleWheel), 2);
        tap(dialog(), R.id.tv_ok);
        assertEquals("Ocean", text(add, R.id.ringSelectView));
        click(add, R.id.doneBt);
        assertTrue(add.isFinishing());
        // In the stored alarm, 7 and 30 are the time. 0x22 sets bits 1 and 5, Monday and Friday in
        // the weekday mask, and 2 matches the two ring steps.
        assertArrayEquals(new int[]{1, 7, 30, 0x22, 2, 0, 0}, aroma.getAlarm(1));

        // Pausing and resuming the list makes it show the alarm just saved.
        list.pause().resume();
        View row = row(list.get(), R.id.set_view1, 1);
        assertEquals("07", text(row, R.id.hour_text));
        assertEquals("30", text(row, R.id.minute_text));
        assertEquals("AM", text(row, R.id.ap_text));
        assertEquals("Mon,Fri", text(row, R.id.set_mode));
        assertTrue(row.findViewById(R.id.time_switch1).isSelected());
        ListView listView = list.get().findViewById(R.id.set_view1);
        // Clicking the row starts the settings screen in edit mode. That screen is built straight
        // from the intent, since the list stays running.
        listView.performItemClick(row, 1, 0);
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("isEdit", false));
        Activity change = Robolectric.buildActivity(AlarmSettingsActivity.class, edit).setup().get();
        assertEquals("Change alarm", text(change, R.id.titleName));
        assertEquals("Ocean", text(change, R.id.ringSelectView));
        // After leaving the list, the main screen's Bluetooth status stays selected.
        click(list.get(), R.id.ll_backBt);
        comeBack(list);
        assertTrue(main.findViewById(R.id.iv_ble_status).isSelected());
    }

    @Test
    public void alarmIsSwitchedOffAndSwipedAway() {
        JiaShiQiMainActivity main = openMain();
        // An alarm is stored on the device through the app's own device object before the list
        // opens, so the list reads it back.
        Base.sSjtyJiaShiQiBleDevice.setAlarm(2, true, 6, 5, 0, 1, 0, 0, null);
        click(main, R.id.rl_aroma);
        ActivityController<AlarmListActivity> list = next(main, AlarmListActivity.class);
        View row = row(list.get(), R.id.set_view1, 1);
        assertEquals("Once", text(row, R.id.set_mode));
        // The row's switch turns alarm 2 off on the device, and its first field becomes 0.
        row.findViewById(R.id.time_switch1).performClick();
        run(300);
        assertEquals(0, aroma.getAlarm(2)[0]);
        ListView listView = list.get().findViewById(R.id.set_view1);
        // A left swipe across the row's middle, from 80% to 20% of the list width, reveals the
        // row's delete view, which is its second child.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = listView.getWidth() * 0.8f;
        float left = listView.getWidth() * 0.2f;
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left, y, 0));
        run(100);
        View delete = ((ViewGroup) row(list.get(), R.id.set_view1, 1)).getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting removes alarm 2 from the device and leaves the list with no alarms.
        run(500);
        assertNull(aroma.getAlarm(2));
        assertEquals(0, listView.getAdapter().getCount() - 1);
    }

    @Test
    public void lightSwitchesTakesPresetAndCustomColoursModesAndBrightness() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_light);
        // Switching the light on also enables the brightness bar.
        click(main, R.id.iv_light_switch);
        assertEquals(1, aroma.getLightOn());
        assertEquals("On", text(main, R.id.tv_light_switch));
        assertTrue(main.findViewById(R.id.sb_brightness).isEnabled());
        // The green preset is colour index 5, and it gets its box drawn.
        click(main, R.id.rcv_green);
        assertEquals(5, aroma.getColorIndex());
        assertTrue(((RectangleColorView) main.findViewById(R.id.rcv_green)).getBackBoxShow());
        View picker = main.findViewById(R.id.rect_color_picker);
        float cx = picker.getWidth() / 2f;
        float cy = picker.getHeight() / 2f;
        // A drag from above the picker's centre to the right of it ends at pure red. That clears
        // the preset: the index becomes 0 and the green box is no longer shown.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy - 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + 100, cy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx + 100, cy, 0));
        run(300);
        assertEquals(0xFF0000, aroma.getColor());
        assertEquals(0, aroma.getColorIndex());
        assertFalse(((RectangleColorView) main.findViewById(R.id.rcv_green)).getBackBoxShow());
        // The breath control selects light mode 2, and its label turns blue_219.
        click(main, R.id.tv_breath);
        assertEquals(2, aroma.getLightMode());
        assertEquals(main.getResources().getColor(R.color.blue_219), ((TextView) main.findViewById(R.id.tv_breath)).getCurrentTextColor());
        ((SeekBar) main.findViewById(R.id.sb_brightness)).setProgress(128);
        // Progress 128 reaches the device as 128 and reads as 50%.
        run(300);
        assertEquals(128, aroma.getBrightness());
        assertEquals("50%", text(main, R.id.tv_brightness_progress));
        // Switching the light off disables the brightness bar again.
        click(main, R.id.iv_light_switch);
        assertEquals(0, aroma.getLightOn());
        assertFalse(main.findViewById(R.id.sb_brightness).isEnabled());
    }

    @Test
    public void phoneSongsPlayPauseStepSeekChangeModeAndDriveTheRhythmLight() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_music);
        assertEquals("Spring Breeze", text(main, R.id.tv_sing));
        assertEquals("03:05", text(main, R.id.tv_total_time));
        assertEquals("Night Rain", text(item(main, R.id.rv_music, 1), R.id.tv_singer));
        assertEquals("04:02", text(item(main, R.id.rv_music, 1), R.id.tv_duration));
        item(main, R.id.rv_music, 1).performClick();
        // 3.5 s of playback shows as 00:03, since only whole seconds are displayed.
        run(3500);
        assertEquals("Night Rain", text(main, R.id.tv_sing));
        assertTrue(main.findViewById(R.id.iv_player_or_pause).isSelected());
        assertEquals("00:03", text(main, R.id.tv_current_time));
        SeekBar seek = main.findViewById(R.id.sb_music_time);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // Calls the listener as a user's drag would: start, a progress of 60000 ms, then stop,
        // which seeks to one minute. After another second the time reads 01:00 or 01:01.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(60000);
        drag.onStopTrackingTouch(seek);
        run(1000);
        assertTrue(text(main, R.id.tv_current_time).startsWith("01:0"));
        click(main, R.id.iv_player_or_pause);
        assertFalse(main.findViewById(R.id.iv_player_or_pause).isSelected());
        // Next from the second song shows the first, and previous goes back to the second.
        click(main, R.id.iv_next);
        assertEquals("Spring Breeze", text(main, R.id.tv_sing));
        click(main, R.id.iv_up);
        assertEquals("Night Rain", text(main, R.id.tv_sing));
        String[] modes = {"Random", "Single loop", "List loop"};
        int[] icons = {R.mipmap.ic_music_random_blue, R.mipmap.ic_single_runloop, R.mipmap.ic_runloop};
        for (int i = 0; i < modes.length; i++) {
            click(main, R.id.ll_music_mode);
            assertEquals(modes[i], text(main, R.id.tv_music_mode));
            assertEquals(icons[i], image(main.mMusicFragment.getView(), R.id.iv_play_mode));
        }

        // With no speaker connected, the rhythm switch only shows a dialog; after a speaker is
        // paired and connected, it turns rhythm on at the device.
        click(main, R.id.iv_rhythm_switch);
        assertTrue(dialog().isShowing());
        tap(dialog(), R.id.tv_cancel);
        AromaSpeaker.pairAndConnect();
        click(main, R.id.iv_rhythm_switch);
        assertTrue(aroma.isRhythm());
        assertTrue(main.findViewById(R.id.iv_rhythm_switch).isSelected());
    }

    @Test
    public void whiteNoiseTracksPlayPauseAndTakeASleepTimer() throws InterruptedException {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_noise);
        View noise = main.mNoiseFragment.getView();
        RecyclerView grid = main.findViewById(R.id.rv_noise);
        // The grid holds 20 tracks. Tapping one plays it, and the button shows the pause icon
        // while it plays.
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals("白噪音", text(main, R.id.tv_noise_name));
        assertEquals("葫芦丝曲", text(item(main, R.id.rv_noise, 17), R.id.tv_name));
        item(main, R.id.rv_noise, 2).performClick();
        run(300);
        assertEquals("钢琴曲", text(main, R.id.tv_noise_name));
        assertEquals(R.mipmap.ic_music_pause, image(noise, R.id.iv_player_or_pause));
        click(noise, R.id.iv_player_or_pause);
        assertEquals(R.mipmap.ic_music_play, image(noise, R.id.iv_player_or_pause));
        // One wheel step sets 1:00:00, and the timer switch then starts the countdown and resumes
        // the paused track.
        click(main, R.id.tv_timer);
        turn(dialog().findViewById(R.id.cycleWheel), 1);
        tap(dialog(), R.id.tv_ok);
        assertEquals("1:00:00", text(main, R.id.tv_timer));
        click(main, R.id.iv_timer_switch);
        assertTrue(main.findViewById(R.id.iv_timer_switch).isSelected());
        assertEquals(R.mipmap.ic_music_pause, image(noise, R.id.iv_player_or_pause));
        // The countdown runs on its own thread, so real time must pass; a short looper run then
        // shows the updates it posted.
        Thread.sleep(1500);
        run(10);
        assertTrue(text(main, R.id.tv_timer).startsWith("59:5"));
        // The timer is set again while its countdown is running, and the new countdown must take
        // the old one's place.
        click(main, R.id.tv_timer);
        turn(dialog().findViewById(R.id.cycleWheel), 1);
        tap(dialog(), R.id.tv_ok);
        Thread.sleep(2500);
        run(10);
        // One countdown ticks three times in 2.5 s; a second one left running would double that.
        assertTrue(text(main, R.id.tv_timer).compareTo("59:56") >= 0);
        // Switching the timer off also pauses the track.
        click(main, R.id.iv_timer_switch);
        assertFalse(main.findViewById(R.id.iv_timer_switch).isSelected());
        assertEquals(R.mipmap.ic_music_play, image(noise, R.id.iv_player_or_pause));
    }

    @Test
    public void moreTabShowsTheVersionAndMediaKeysOrTheDevicePauseTheAudio() throws ReflectiveOperationException {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_more);
        assertEquals("Version 1.0", text(main, R.id.tv_version));
        click(main, R.id.ll_music);
        item(main, R.id.rv_music, 0).performClick();
        run(300);
        assertTrue(main.findViewById(R.id.iv_player_or_pause).isSelected());
        // A media key press pauses the song in AudioController.
        MediaKeys.press(main);
        run(300);
        assertFalse(AudioController.getInstance(main).isStartState());
        click(main, R.id.ll_noise);
        View noise = main.mNoiseFragment.getView();
        item(main, R.id.rv_noise, 0).performClick();
        run(300);
        assertEquals(R.mipmap.ic_music_pause, image(noise, R.id.iv_player_or_pause));
        // A pause sent by the device pauses the white noise too.
        aroma.pausePhoneAudio();
        run(300);
        assertEquals(R.mipmap.ic_music_play, image(noise, R.id.iv_player_or_pause));
    }

    @Test
    public void backStopsTheAudioDisconnectsAndLeaves() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_music);
        item(main, R.id.rv_music, 0).performClick();
        run(300);
        // A full back key press stops the audio and empties its queue, disconnects the device and
        // finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(500);
        assertFalse(AudioController.getInstance(main).isStartState());
        assertTrue(AudioController.getInstance(main).getQueue().isEmpty());
        assertFalse(aroma.isConnected());
        assertTrue(main.isFinishing());
        // Destroying the finished screen completes its lifecycle.
        screen.pause().stop().destroy();
    }

    @Test
    public void aFourthAlarmIsRefused() {
        JiaShiQiMainActivity main = openMain();
        // Three alarms put on the device fill it, so adding a fourth only shows support_max_alert
        // and starts no screen.
        for (int id = 1; id <= 3; id++) {
            Base.sSjtyJiaShiQiBleDevice.setAlarm(id, true, 6 + id, 0, 0, 1, 0, 0, null);
        }
        click(main, R.id.rl_aroma);
        Activity list = next(main, AlarmListActivity.class).get();
        click(list, R.id.addBt);
        assertEquals(list.getString(R.string.support_max_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void fogLevelIsIgnoredWhileTheHumidifierIsOff() {
        JiaShiQiMainActivity main = openMain();
        // While the humidifier is off, the big fog control neither changes the device's level from
        // 1 nor selects its icon.
        click(main, R.id.ll_big_fog);
        assertEquals(1, aroma.getFogLevel());
        assertFalse(main.findViewById(R.id.iv_big_fog).isSelected());
    }

    @Test
    public void sleepTimerStopsTheNoiseAtZero() throws Exception {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_noise);
        View noise = main.mNoiseFragment.getView();
        click(main, R.id.tv_timer);
        tap(dialog(), R.id.tv_ok);
        item(main, R.id.rv_noise, 3).performClick();
        run(300);
        Field left = main.mNoiseFragment.getClass().getDeclaredField("maxTime");
        left.setAccessible(true);
        // The remaining time is cut to 1000 ms through the private field, so the countdown reaches
        // zero during the sleep.
        left.setLong(main.mNoiseFragment, 1000);
        Thread.sleep(2500);
        // The countdown's thread leaves the player and the views to the main thread.
        assertTrue(noisePlays(main));
        // Only after the looper runs does the timer read 00:00 and the noise stop.
        run(10);
        assertEquals("00:00", text(main, R.id.tv_timer));
        assertFalse(noisePlays(main));
    }

    @Test
    public void okOnAnUntouchedWheelReportsTheLabelItShows() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.tv_fog_switch_timer);
        // Four steps are chosen and confirmed, then the wheel is reopened and confirmed untouched.
        // The device gets 1 hour, the label that wheel shows, not the earlier choice.
        turn(dialog().findViewById(R.id.cycleWheel), 4);
        tap(dialog(), R.id.tv_ok);
        click(main, R.id.tv_fog_switch_timer);
        tap(dialog(), R.id.tv_ok);
        assertEquals(1, aroma.getTimerHours());
        // Opens the settings screen straight from an intent with timerId 1, without going through
        // the list.
        Intent add = new Intent(main, AlarmSettingsActivity.class).putExtra("timerId", "1");
        Activity first = Robolectric.buildActivity(AlarmSettingsActivity.class, add).setup().get();
        click(first, R.id.alarmRingView);
        turn(dialog().findViewById(R.id.cycleWheel), 2);
        tap(dialog(), R.id.tv_ok);
        // A second, fresh settings screen confirmed untouched gives Forest, whatever the first
        // screen chose.
        Activity second = Robolectric.buildActivity(AlarmSettingsActivity.class, add).setup().get();
        click(second, R.id.alarmRingView);
        tap(dialog(), R.id.tv_ok);
        assertEquals("Forest", text(second, R.id.ringSelectView));
    }

    @Test
    public void eachStepOfTheRingWheelPreviewsTheRing() {
        JiaShiQiMainActivity main = openMain();
        Intent add = new Intent(main, AlarmSettingsActivity.class).putExtra("timerId", "1");
        Activity alarm = Robolectric.buildActivity(AlarmSettingsActivity.class, add).setup().get();
        click(alarm, R.id.alarmRingView);
        View wheel = dialog().findViewById(R.id.cycleWheel);
        // Each 40 dp move is one label; after each move and 50 ms of looper time, the device holds
        // that step's preview.
        float item = 40 * alarm.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        for (int step = 1; step <= 3; step++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 - step * item, 0));
            run(50);
            assertEquals(step, aroma.getRingPreview());
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - 3 * item, 0));
        tap(dialog(), R.id.tv_ok);
        // After confirming, the device's preview reads 0 again.
        assertEquals(0, aroma.getRingPreview());
        assertEquals("Forest", text(alarm, R.id.ringSelectView));
    }

    @Test
    public void aTimeAlreadyPastWithTheLightIsSavedForTomorrow() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.rl_aroma);
        ActivityController<AlarmListActivity> list = cover(AlarmListActivity.class);
        click(list.get(), R.id.addBt);
        Activity add = next(list.get(), AlarmSettingsActivity.class).get();
        // Picks the hour before the current one, with 0 wrapping to 23, and sets it on the hour
        // wheel.
        int hour = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 23) % 24;
        turn(add.findViewById(R.id.hourCycleWheel), hour);
        // The stored alarm has minute 0, no repeat bits and ring 0, and this switch tap shows up
        // as its final 1.
        click(add, R.id.switchBt);
        click(add, R.id.doneBt);
        assertTrue(add.isFinishing());
        assertArrayEquals(new int[]{1, hour, 0, 0, 0, 0, 1}, aroma.getAlarm(1));
    }

    @Test
    public void aDeviceListClosedByThePhoneBeforeItsConnectNeitherCrashesNorKeepsListening() {
        JiaShiQiMainActivity main = openMain();
        ActivityController<BleListActivity> listScreen = openDeviceList(main);
        // The first tap disconnects; the second starts a connect, and the screen is destroyed
        // before that connect completes.
        item(listScreen.get(), R.id.rv_ble_show, 0).performClick();
        run(500);
        item(listScreen.get(), R.id.rv_ble_show, 0).performClick();
        listScreen.pause().stop().destroy();
        run(1000);
        // The connect still completes, and the Bluetooth manager no longer holds the destroyed
        // list's callback.
        assertTrue(aroma.isConnected());
        assertFalse(listens(listScreen.get(), "mCallbackHelper"));
    }

    @Test
    public void rotatedScreensLeaveNoListenerBehindAndBluetoothOffShowsTheDeviceDisconnected() {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.rl_aroma);
        ActivityController<AlarmListActivity> list = cover(AlarmListActivity.class);
        AlarmListActivity before = list.get();
        // recreate destroys this instance and builds a new one, and the old instance must have let
        // go of its callback.
        list.recreate();
        run(500);
        assertFalse(listens(before, "bleCallbackHelper"));
        click(list.get(), R.id.ll_backBt);
        comeBack(list);
        // The same must hold for the main screen; the later steps use its new instance.
        screen.recreate();
        run(500);
        assertFalse(listens(main, "mCallbackHelper"));
        main = screen.get();
        // A Bluetooth STATE_OFF broadcast makes the status read Not connected.
        main.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_OFF));
        run(300);
        assertEquals("Not connected", text(main, R.id.tv_ble_status));
    }

    @Test
    public void aClosedScreenLeavesNoNoiseNorCountdownBehind() throws Exception {
        JiaShiQiMainActivity main = openMain();
        click(main, R.id.ll_noise);
        click(main, R.id.tv_timer);
        tap(dialog(), R.id.tv_ok);
        item(main, R.id.rv_noise, 3).performClick();
        run(300);
        TextView timer = main.findViewById(R.id.tv_timer);
        // The screen is destroyed while the noise and its countdown run. After 1.5 s the timer
        // text must be unchanged, and the player must have been released to state END.
        screen.pause().stop().destroy();
        run(10);
        String left = timer.getText().toString();
        Thread.sleep(1500);
        run(10);
        assertEquals(left, timer.getText().toString());
        Field player = main.mNoiseFragment.getClass().getDeclaredField("mAudioPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(main.mNoiseFragment)).getState());
    }

    @Test
    public void aScreenLeftWithBackNoLongerFollowsTheSongs() {
        JiaShiQiMainActivity main = openMain();
        // Keeps a view of the first instance, to check that it no longer follows playback once
        // that instance is gone.
        View song = main.findViewById(R.id.iv_player_or_pause);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(500);
        screen.pause().stop().destroy();
        JiaShiQiMainActivity again = openMain();
        click(again, R.id.ll_music);
        item(again, R.id.rv_music, 0).performClick();
        run(300);
        assertTrue(again.findViewById(R.id.iv_player_or_pause).isSelected());
        // The new screen shows the song playing, while the old instance's button stays unselected.
        assertFalse(song.isSelected());
    }
}
