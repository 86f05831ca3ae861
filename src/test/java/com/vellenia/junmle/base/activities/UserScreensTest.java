/*
 * Exercises the personal center and the feedback screen for a logged-in user. open logs in through
 * NetDataAuth and waits for status 200 before building a screen, so the session already exists
 * when the screen sends its first request; center also waits until the profile name has loaded.
 * Profile edits go through an input dialog, while portrait changes go through a picker sheet, the
 * system pick or camera screen, and a crop screen whose output file the test writes itself.
 * Feedback tests send notes and then open a new screen to read the listed history along with the
 * server's replies.
 */
package com.vellenia.junmle.base.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.junmle.base.fadeback.FadebackActivity;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.loginAndRegister.ServerTestBase;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Permission;

/** C5 personal center and C6 feedback, logged in as the stand-in server's user. */
public class UserScreensTest extends ServerTestBase {
    private static final Class<PersonalCenterActivity> CENTER = PersonalCenterActivity.class;
    private static final Class<FadebackActivity> FEEDBACK = FadebackActivity.class;

    private Activity open(Class<? extends Activity> screen) throws Exception {
        // The await polls the login status until it is 200, so every screen below is built only
        // after a successful login.
        AbsRequestBack<String> login = new AbsRequestBack<>();
        new NetDataAuth().loginWithPwd("13800000000", "123456", login);
        await(() -> login.getStatus() == 200);
        return Robolectric.buildActivity(screen).setup().get();
    }

    private Activity center() throws Exception {
        Activity activity = open(CENTER);
        // The name comes from a request the screen sends after setup, so it is awaited; after
        // that, the other profile fields can be read directly.
        await(() -> "Demo user".equals(text(activity, R.id.nameValue)));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a profile row, fills the dialog's inputExit field and presses sureBt. The dialog is
     * returned so callers can check its title or whether it stayed open.
     */
    private static Dialog edit(Activity activity, int row, String value) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputExit)).setText(value);
        dialog.findViewById(R.id.sureBt).performClick();
        return dialog;
    }

    /** With the camera and storage allowed, picks album or camera in the bottom sheet and returns the system screen it asked for. */
    private static Intent pickFrom(Activity activity, int button) {
        // The permissions are granted before the click, so the portrait opens the bottom sheet
        // directly instead of asking for permission first.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.personalIcon).performClick();
        // The looper is idled so the bottom sheet is showing before its button is looked up.
        shadowOf(activity.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The album or camera screen is started for a result, which the caller answers with
        // receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers the crop screen the way the system's crop does: a JPEG of that size at its output. */
    private void crop(Activity activity, int width, int height) throws Exception {
        // Reading this Intent removes it, so it must be the crop request that followed the pick or
        // the capture.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path of the output Uri is opened as a local file and receives a JPEG of the
        // requested size.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The OK result carries no data, so the screen has to read the picture from the output it
        // named.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView portrait = activity.findViewById(R.id.personalIcon);
        // The portrait is matched by height, and each crop in the test uses a different height
        // (30, then 50), so an old portrait cannot satisfy the wait.
        await(() -> portrait.getDrawable().getIntrinsicHeight() == height);
    }

    @Test
    public void personalCenterShowsAndChangesTheProfile() throws Exception {
        Activity activity = center();
        assertEquals("13800000000", text(activity, R.id.phoneValue));
        assertEquals("demo@example.com", text(activity, R.id.emailValue));
        assertEquals("Shenzhen", text(activity, R.id.addressValue));
        edit(activity, R.id.nameView, "Alice");
        // Each edit is sent to the server, and the shown value changes only after the answer, so
        // every change is awaited.
        await(() -> "Alice".equals(text(activity, R.id.nameValue)));
        Dialog address = edit(activity, R.id.addressView, "Beijing");
        // The same dialog serves every row and its title changes with the row, here to the address
        // prompt.
        assertEquals("Please enter address", ((TextView) address.findViewById(R.id.titleText)).getText().toString());
        await(() -> "Beijing".equals(text(activity, R.id.addressValue)));
        edit(activity, R.id.phoneView, "13900000000");
        await(() -> "13900000000".equals(text(activity, R.id.phoneValue)));
        edit(activity, R.id.emailView, "alice@example.com");
        await(() -> "alice@example.com".equals(text(activity, R.id.emailValue)));
    }

    @Test
    public void portraitFromAlbumOrCameraIsCroppedUploadedAndShown() throws Exception {
        Activity activity = center();
        Intent pick = pickFrom(activity, R.id.albumBt);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked item comes back as a content Uri in the result data, and the screen has to
        // pass it on to the crop step.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(activity, 40, 30);

        Intent capture = pickFrom(activity, R.id.cameraBt);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture Intent carries its own output Uri through the app's FileProvider authority.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.vellenia.junmle.fileprovider", photo.getAuthority());
        // The camera writes the shared file behind the FileProvider's "camera" path.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the screen must read the photo from the file it named
        // in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop(activity, 50, 50);
    }

    /** C5: the portrait asks for the camera and storage first; once they are allowed the picker shows. */
    @Test
    public void portraitAsksForCameraAndStorageFirst() throws Exception {
        Activity activity = center();
        activity.findViewById(R.id.personalIcon).performClick();
        // No permission has been granted yet, so the click must request camera and then storage,
        // in that order, instead of showing the picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[2] holds two zeros, which is PERMISSION_GRANTED for both, and the request code
        // is passed back exactly as it was requested.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cameraBt).isShown());
    }

    @Test
    public void logOutClearsAutoLoginAndPasswordAndExits() throws Exception {
        Activity activity = center();
        // The password and auto-login are saved first so that logging out has something to clear.
        SharedPreferencesHelper.saveUserPsw(activity, "123456");
        SharedPreferencesHelper.saveAutoLogin(activity, 1);
        // A one-element array lets the anonymous security manager record the status, because a
        // plain local variable cannot be assigned from inside it.
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // System.exit ends the JVM: a security manager refuses it and keeps the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status and then throws; if it returned normally, System.exit would
                // go on and end the JVM.
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click must reach System.exit, and the SecurityException thrown by checkExit
            // comes back out through performClick.
            assertThrows(SecurityException.class, () -> activity.findViewById(R.id.loginOutBt).performClick());
        } finally {
            // Restored in finally so that a failed assertion does not leave the exit-blocking
            // manager in place for later tests.
            System.setSecurityManager(before);
        }
        // Because checkExit throws, nothing the click handler does after System.exit runs, so the
        // checks below pass only if clearing and finishing happen before the exit call.
        assertEquals(0, exitStatus[0]);
        assertEquals(0, SharedPreferencesHelper.getAutoLogin(activity));
        assertEquals("", SharedPreferencesHelper.getUserPsw(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsSentAndListedWithItsReplyAndTime() throws Exception {
        Activity activity = open(FEEDBACK);
        type(activity, R.id.fadeContent, "The lamp flickers");
        activity.findViewById(R.id.fadeSubmitBt).performClick();
        // A successful send must show the feedback_success toast and then empty the input.
        awaitToast(activity, R.string.feedback_success);
        assertEquals("", text(activity, R.id.fadeContent));
        // The reply is added on the server after the note was sent, and a new screen is built so
        // the history is fetched with that reply present.
        server.answerFeedback("The lamp flickers", "Please change the lamp");
        Activity again = Robolectric.buildActivity(FEEDBACK).setup().get();
        ListView history = again.findViewById(R.id.historyFadeListView);
        await(() -> history.getChildCount() == 1);
        View row = history.getChildAt(0);
        // The only note is shown numbered from 1, with its reply next to it.
        assertEquals("1.The lamp flickers", ((TextView) row.findViewById(R.id.questions)).getText().toString());
        assertEquals("Please change the lamp", ((TextView) row.findViewById(R.id.reback)).getText().toString());
        // The time must have the form year-month-day followed by hours:minutes:seconds, as the
        // pattern spells out.
        assertTrue(((TextView) row.findViewById(R.id.timeText)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** C6: scrolled down, a row that shows an unanswered item keeps no reply of the answered one above. */
    @Test
    public void unansweredFeedbackShowsNoReplyWhenScrolledTo() throws Exception {
        Activity activity = open(FEEDBACK);
        ListView history = activity.findViewById(R.id.historyFadeListView);
        // Each note is sent, and the adapter count is awaited before the next one, so the three
        // notes are listed as numbers 1, 2 and 3.
        for (int i = 1; i <= 3; i++) {
            // A final copy of i is needed so the lambda can use it.
            int sent = i;
            type(activity, R.id.fadeContent, "Note " + i);
            activity.findViewById(R.id.fadeSubmitBt).performClick();
            await(() -> history.getAdapter() != null && history.getAdapter().getCount() == sent);
        }
        // Only the first note gets a reply. The last row, reached by scrolling, must show an empty
        // reply even if its view was reused from the answered row.
        server.answerFeedback("Note 1", "Thanks");
        ListView again = Robolectric.buildActivity(FEEDBACK).setup().get().findViewById(R.id.historyFadeListView);
        await(() -> again.getChildCount() > 0);
        again.scrollListBy(1000);
        // After scrolling to the bottom, the last laid-out child holds the third note.
        View last = again.getChildAt(again.getChildCount() - 1);
        assertEquals("3.Note 3", ((TextView) last.findViewById(R.id.questions)).getText().toString());
        assertEquals("", ((TextView) last.findViewById(R.id.reback)).getText().toString());
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        Activity activity = open(FEEDBACK);
        // A note of spaces only must not be sent, so after one real note the list must hold
        // exactly one item.
        type(activity, R.id.fadeContent, "   ");
        activity.findViewById(R.id.fadeSubmitBt).performClick();
        type(activity, R.id.fadeContent, "Works well");
        activity.findViewById(R.id.fadeSubmitBt).performClick();
        ListView history = activity.findViewById(R.id.historyFadeListView);
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void expiredSessionOpensLogin() throws Exception {
        Activity activity = open(FEEDBACK);
        // Once the sessions expire, the rejection of the next request must lead to the login
        // screen. peekNextStartedActivity waits for it without removing it, and
        // getNextStartedActivity then reads it.
        server.expireSessions();
        type(activity, R.id.fadeContent, "Hello");
        activity.findViewById(R.id.fadeSubmitBt).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.vellenia.junmle.base.loginAndRegister.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNameOrAddressIsNotSent() throws Exception {
        Activity activity = center();
        for (int row : new int[]{R.id.nameView, R.id.addressView}) {
            // An empty value must keep the dialog open without sending anything, and cancel closes
            // it before the next row is tried.
            Dialog dialog = edit(activity, row, "");
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.cancelBt).performClick();
        }
        // A new center loads the profile from the server again; if the address still shows its
        // earlier value, no empty edit was saved.
        Activity again = center();
        assertEquals("Shenzhen", text(again, R.id.addressValue));
    }
}
