package com.vellenia.junmle.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.stubs.devices.AromaDevice;
import com.vellenia.stubs.devices.E200BDevice;
import com.vellenia.stubs.devices.UvD300Device;
import com.vellenia.stubs.phone.AromaSpeaker;
import com.vellenia.stubs.phone.PhoneMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the start, not part of the app: Robolectric plays the phone. It starts the
 * backend stand-in and points the app at it, puts the three stand-in devices in range with the Aroma's
 * speaker paired, gives the phone two songs, launches the manifest's launcher activity as the phone's
 * launcher would, and lets the main looper run, starting each screen the app opens, handing a closed
 * screen's result to the one that asked for it, and printing each screen (activity, title, visible
 * texts), dialog and toast.
 * A user's taps come from -Dstart.script, steps split by ';': "click idName", "type idName text",
 * "item idName N" (taps row N of a list), "drag idName dx dy" (a finger from the view's centre, by
 * pixels), "back" (the back key), "wait seconds"; with no script the app runs for -Dstart.seconds
 * (default 8).
 * Run: mvn -q test -Dtest=AppStart -Dstart.script="click okBt; wait 5"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AromaSpeaker.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** How each screen on the stack was started: its intent and request code. */
    private final List<IntentForResult> requests = new ArrayList<>();
    private Dialog shownDialog;
    private int toastsShown;

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        System.setProperty("junmle.server", server.url());
        UvD300Device.inRange("AA:BB:CC:00:00:01");
        E200BDevice.inRange("AA:BB:CC:00:00:02");
        AromaDevice.inRange("AA:BB:CC:00:00:03");
        AromaSpeaker.pairAndConnect();
        PhoneMedia.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
        run(0.5);
        String script = System.getProperty("start.script", "wait " + System.getProperty("start.seconds", "8"));
        for (String step : script.split(";")) {
            String[] words = step.trim().split(" ", 3);
            System.out.println("> " + step.trim());
            switch (words[0]) {
                case "click": find(words[1]).performClick(); break;
                case "type": ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                case "item": tapRow(find(words[1]), Integer.parseInt(words[2])); break;
                case "drag":
                    View view = find(words[1]);
                    String[] by = words[2].split(" ");
                    touch(view, view.getWidth() / 2f, view.getHeight() / 2f, Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                    break;
                case "back":
                    Window.Callback front = shownDialog != null && shownDialog.isShowing() ? shownDialog : top().get();
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                default:
                    run(Double.parseDouble(words[1]));
                    print(top().get());
            }
            run(0.5);
        }
        server.stop();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void open(IntentForResult request) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            top().pause().stop();
        }
        requests.add(request);
        stack.add(Robolectric.buildActivity(screen, request.intent).setup());
        print(top().get());
    }

    /** Lets the app run for the given seconds of its clock, starting and closing screens as it asks. */
    private void run(double seconds) throws Exception {
        for (int step = 0; step <= seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            IntentForResult next;
            while (!stack.isEmpty() && (next = shadowOf(top().get()).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next);
                } else {
                    System.out.println("[system screen] " + next.intent);
                }
            }
            boolean topClosed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity screen = stack.get(i).get();
                if (screen.isFinishing()) {
                    topClosed |= i == stack.size() - 1;
                    IntentForResult request = requests.remove(i);
                    if (request.requestCode >= 0 && i > 0) {
                        shadowOf(stack.get(i - 1).get()).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    }
                    stack.remove(i).pause().stop().destroy();
                }
            }
            if (topClosed && !stack.isEmpty()) {
                top().restart().resume();
                print(top().get());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            }
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
            }
        }
    }

    /** Taps row n of a list as a finger would: the row is scrolled into view and touched at its centre. */
    private void tapRow(View list, int n) throws Exception {
        View row;
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(n);
            run(0);
            row = ((RecyclerView) list).findViewHolderForAdapterPosition(n).itemView;
        } else {
            ((AbsListView) list).setSelection(n);
            run(0);
            row = ((AbsListView) list).getChildAt(n - ((AbsListView) list).getFirstVisiblePosition());
        }
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0, 0);
    }

    /** A finger put down at (x, y) on the view, moved by (dx, dy) in four steps and lifted. */
    private static void touch(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = shownDialog != null && shownDialog.isShowing() ? shownDialog.findViewById(id) : null;
        return view != null ? view : top().get().findViewById(id);
    }

    private void print(Activity activity) {
        View title = activity.findViewById(app.getResources().getIdentifier("title", "id", app.getPackageName()));
        System.out.println("[screen] " + activity.getClass().getSimpleName()
                + (title instanceof TextView ? " \"" + ((TextView) title).getText() + "\"" : "")
                + " " + texts(activity.getWindow().getDecorView()));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
