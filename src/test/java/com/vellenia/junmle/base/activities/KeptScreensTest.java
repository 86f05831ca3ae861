/*
 * Starts AgreementActivity and FadebackActivity directly with Robolectric and checks that they
 * still work: the agreement screen for both values of its position extra, and the FAQ list with
 * its fixed entries. Unlike the other screen tests it does not extend ServerTestBase, because both
 * screens show content bundled with the app.
 */
package com.vellenia.junmle.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.vellenia.junmle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** C12: the screens nothing starts, working when started. */
@RunWith(RobolectricTestRunner.class)
public class KeptScreensTest {

    @Test
    public void agreementShowsTheBundledPdfOfItsPosition() {
        // Position "1" selects the privacy policy title, and any other value, here "0", selects
        // the user agreement, as the ternary below expects.
        for (String position : new String[]{"1", "0"}) {
            AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class,
                    new Intent().putExtra("position", position)).setup().get();
            // Idling the main looper lets the PDF view finish loading before its page count is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString("1".equals(position) ? R.string.privacy_policy : R.string.user_agreement),
                    ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
            // Each bundled PDF must load exactly one page.
            assertEquals(1, ((PDFView) activity.findViewById(R.id.pdfView)).getPageCount());
            // The back button must finish the activity, and each loop pass builds a new activity,
            // so the first pass does not affect the second.
            activity.findViewById(R.id.backBt).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void faqScreenShowsTheThreeFixedQuestionsAndAnswers() {
        FadebackActivity activity = Robolectric.buildActivity(FadebackActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.historyFadeListView);
        // The looper is idled first so the list is filled and laid out, otherwise getChildAt(0)
        // below could return null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("1.产品无法开机！", ((TextView) first.findViewById(R.id.questions)).getText().toString());
        assertEquals("回复：请注意您的插头是否开启，或者电源开关是否开启。", ((TextView) first.findViewById(R.id.reback)).getText().toString());
    }
}
