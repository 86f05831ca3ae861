/*
 * Gives each Robolectric test a freshly started BackendServer, which is stopped again after the
 * test. The server's URL is published through the system property named by OkhttpUtil.SERVER, so
 * the app's network calls reach this server. The helpers type into fields and poll the main looper
 * until a condition holds, which is how subclasses wait for replies that arrive from other
 * threads.
 */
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
        // This is set before the test builds any screen, so the app's requests go to this server;
        // it is cleared again after the test.
        System.setProperty(OkhttpUtil.SERVER, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(OkhttpUtil.SERVER);
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper and then checks the condition, sleeping 20 ms between
        // rounds so that work on other threads can finish and post back.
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

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
