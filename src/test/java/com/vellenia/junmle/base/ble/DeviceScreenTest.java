package com.vellenia.junmle.base.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.junmle.E_200B.activites.CustomTimerRepeatActivity;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.loginAndRegister.ServerTestBase;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Drives the device screens against the stand-in devices (and the server, for the tips and ad). */
public abstract class DeviceScreenTest extends ServerTestBase {
    protected static final String MAC = "AA:BB:CC:00:00:01";

    /** Lets the given milliseconds of main-looper time pass. */
    protected static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(300);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        run(1000);
        return activity;
    }

    /** The screen that {@code from} started last, which must be {@code screen}, started. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        run(500);
        return controller;
    }

    /** Leaves the screen by its back arrow; once the phone destroys it, the manager must not hold its callback. */
    protected static void close(ActivityController<?> screen) {
        click(screen.get(), R.id.back);
        screen.pause().stop().destroy();
        assertFalse(listens(screen.get(), "bleCallbackHelper"));
    }

    /** Whether the Bluetooth library still calls the screen's callback, its field {@code name}. */
    protected static boolean listens(Activity screen, String name) {
        List<?> helpers = ReflectionHelpers.getField(BleManager.getInstance(screen), "helpers");
        return helpers.contains(ReflectionHelpers.getField(screen, name));
    }

    /** Drags a wheel up by {@code steps} labels (down when negative). */
    protected static void drag(Activity activity, int wheel, int steps) {
        View view = activity.findViewById(wheel);
        float y = 500 - steps * 40 * activity.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Opens the repeat screen from a timer screen, ticks the days and takes the answer back. */
    protected static void pickDays(Activity timer, int... days) {
        timer.findViewById(R.id.repeatView).performClick();
        Intent request = shadowOf(timer).getNextStartedActivity();
        Activity repeat = Robolectric.buildActivity(CustomTimerRepeatActivity.class, request).setup().get();
        for (int day : days) {
            repeat.findViewById(day).performClick();
        }
        repeat.findViewById(R.id.rightBt).performClick();
        shadowOf(timer).receiveResult(request, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
    }

    /** Row {@code position} of a list, after the list has been laid out. */
    protected static View row(Activity activity, int list, int position) {
        run(100);
        return ((ListView) activity.findViewById(list)).getChildAt(position);
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
