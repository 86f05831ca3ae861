/*
 * Checks the ad, message and tips list screens, the contact screen and the web page screen under
 * Robolectric, against the server that ServerTestBase provides. For each screen it checks what is
 * shown and which screen or browser a tap starts. The three list tests share openRow, which waits
 * for the adapter to fill, checks one row, taps it and reads the Intent that the activity shadow
 * recorded. Pictures reach the rows after the list is already on screen, so every picture check
 * polls with await instead of reading the view once.
 */
package com.vellenia.junmle.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.adverstments.AdversmentsActivity;
import com.vellenia.junmle.base.loginAndRegister.ServerTestBase;
import com.vellenia.junmle.base.messagePush.MessageActivity;
import com.vellenia.junmle.base.tips.TipsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C7-C11: the lists served by the stand-in server, contact us and the web page screen. */
public class InfoScreensTest extends ServerTestBase {

    /**
     * Casts whatever view has this id to TextView, so an id that belongs to another widget type
     * throws ClassCastException, and an id missing from the layout throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the list, checks a row's title (and picture, if any) and taps it: its page opens. */
    private View openRow(Activity activity, int list, int rows, int position, String title, String url) throws Exception {
        ListView listView = activity.findViewById(list);
        // All three conditions are needed. The adapter is set only after the server answers. Its
        // count must equal the expected number of rows. The row at position must already be laid
        // out as a child, or getChildAt below returns null.
        await(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == rows && listView.getChildCount() > position);
        View row = listView.getChildAt(position);
        ImageView picture = row.findViewById(R.id.titleImageView);
        // A row whose layout has no titleImageView skips both the picture wait and the
        // numbered-title check, so the caller has to check such a row itself.
        if (picture != null) {
            // The served pictures are 60 px high, the placeholder 80.
            await(() -> picture.getDrawable().getIntrinsicHeight() == 60);
            // Titles are numbered from one, so the row at position 1 with title T must read "2.T".
            assertEquals((position + 1) + "." + title, text(row, R.id.questions));
        }
        // The tap goes through the list's item click listener, and that listener must start the
        // page synchronously, because the started Intent is read right after with no wait.
        listView.performItemClick(row, position, position);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The url and title extras must both match the row, so a tap on the right screen with the
        // wrong page still fails.
        assertEquals(url, page.getStringExtra("url"));
        assertEquals(title, page.getStringExtra("title"));
        return row;
    }

    @Test
    public void newProductsListTheProductAdsWithPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(AdversmentsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.more_new_product), text(activity.getWindow().getDecorView(), R.id.title));
        // Position 1 is the second of the two ad rows, so its title must show as "2." followed by
        // the product name.
        openRow(activity, R.id.adListView, 2, 1, "E-200B sprayer", "http://www.vendor.example/products/e-200b.html");
    }

    @Test
    public void messageCenterListsTheMessagesWithContentAndTime() throws Exception {
        Activity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The returned row is the first of two messages and is kept so its title, content and time
        // fields can be checked below.
        View row = openRow(activity, R.id.messageListView, 2, 0, "New firmware", "http://www.vendor.example/news/firmware-1-2.html");
        assertEquals("1.New firmware", text(row, R.id.title));
        assertEquals("The UV-D300 firmware 1.2 adds a fast mode.", text(row, R.id.content));
        assertEquals("2020-06-01 08:30:00", text(row, R.id.timeText));
        // The empty-list hint must stay hidden once messages have arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.noMessageText).getVisibility());
    }

    @Test
    public void tipsListTheTipsWithPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        // The tips list must hold four rows, and the second one (position 1) is tapped.
        openRow(activity, R.id.tipsListView, 4, 1, "Keep the lamp clean", "http://www.vendor.example/tips/clean.html");
    }

    /**
     * Reads the picture of a laid-out child, not of an adapter position, so after a scroll child 0
     * can belong to a different tip.
     */
    private static Drawable picture(ListView list, int child) {
        return ((ImageView) list.getChildAt(child).findViewById(R.id.titleImageView)).getDrawable();
    }

    /** C9: a scrolled row shows the placeholder until its own picture comes, never the late picture of another row. */
    @Test
    public void scrolledTipsRowsShowTheirOwnPictures() throws Exception {
        Activity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.tipsListView);
        // Exactly two rows are visible, and both must hold their served 60 px picture before the
        // scroll, so the bitmap kept as first is the downloaded one and not the placeholder.
        await(() -> list.getChildCount() == 2 && picture(list, 0).getIntrinsicHeight() == 60 && picture(list, 1).getIntrinsicHeight() == 60);
        Bitmap first = ((BitmapDrawable) picture(list, 0)).getBitmap();
        // Scrolling far down moves the same row views onto later tips whose pictures have not
        // loaded yet, so child 1 must fall back to the 80 px placeholder instead of keeping the
        // picture it showed before.
        list.scrollListBy(1000);
        assertEquals(80, picture(list, 1).getIntrinsicHeight());
        list.scrollListBy(-1000);
        // The third tip's picture, asked for by the view now back on the first row, is cached just before it is handed on.
        await(() -> activity.getCacheDir().list().length == 3);
        // The sleep and the looper idle let the late callback reach the main thread. assertSame
        // then compares identity: row 0 must still hold the very Bitmap object it had before the
        // scroll, not the picture another tip asked for.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertSame(first, ((BitmapDrawable) picture(list, 0)).getBitmap());
    }

    @Test
    public void contactUsOpensTheWebsiteInTheBrowser() {
        Activity activity = Robolectric.buildActivity(ContantUsActivity.class).setup().get();
        // The website label must start an ACTION_VIEW Intent whose data is the site address, so
        // any installed browser can open it.
        activity.findViewById(R.id.websiteText).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example", browser.getDataString());
    }

    @Test
    public void webPageScreenShowsItsTitleAndLoadsItsUrl() {
        // ShadowWebView only records the last address it was asked to load and renders nothing, so
        // any address works here and only the address is compared.
        String url = server.url() + "/files/tip_1.png";
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("title", "Tip").putExtra("url", url)).setup().get();
        assertEquals("Tip", text(activity.getWindow().getDecorView(), R.id.title));
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // JavaScript must be switched on in the WebView settings.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void emptyMessageListShowsNoMessage() throws Exception {
        // The test depends on this server call leaving the message list empty, as the zero count
        // below requires.
        server.withdrawAds(3);
        Activity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.messageListView);
        // Only the adapter itself is awaited, because an empty list has no rising count to wait
        // for; the count is then asserted to be zero.
        await(() -> listView.getAdapter() != null);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noMessageText).getVisibility());
        assertEquals(activity.getString(R.string.center_no_message), text(activity.getWindow().getDecorView(), R.id.noMessageText));
    }
}
