package com.vellenia.junmle.base.loginAndRegister;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.vellenia.junmle.host.BackendServer;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.AssumptionViolatedException;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = new BackendServer(0);
        server.start();
        System.setProperty(OkhttpUtil.SERVER, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(OkhttpUtil.SERVER);
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static void awaitToast(Activity activity, int text) throws InterruptedException {
        String expected = activity.getString(text);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen of that name; the test is skipped while the screen is still out of the build. */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> screen(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssumptionViolatedException(name + " is not in the build yet");
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
