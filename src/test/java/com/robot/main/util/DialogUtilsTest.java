/*
 * Tests dialogs built by DialogUtils on an activity Robolectric creates. A shared DialogCallback
 * records each cancel and submit into the told buffer in call order. Each test compares the
 * buffer, or the dialog's text views, with what the dialog should produce.
 */
package com.robot.main.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    /**
     * JUnit makes a new test instance per test method, so every test gets its own activity and an
     * empty buffer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder told = new StringBuilder();
    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onCancel() {
            told.append("cancel;");
        }

        @Override
        public void onSubmit(String content) {
            told.append("submit ").append(content).append(";");
        }
    };

    @Test
    public void theListenerSetBeforeTheDialogGetsTheFeedback() {
        // The listener is registered on the singleton before the dialog is shown, and the submit
        // click must reach it with the typed text.
        DialogUtils.getInstance().setListener(callback);
        DialogUtils.getInstance().showFeedbackDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edittext)).setText("too slow");
        dialog.findViewById(R.id.dialog_feedback_commit).performClick();

        assertEquals("submit too slow;", told.toString());
    }

    @Test
    public void closingTheInstallGuideCancelsOnce() {
        // The install guide receives the callback directly; its two middle arguments are null.
        DialogUtils.getInstance().showInstallGuideDialog(activity, "Game", null, null, callback);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_iv_close).performClick();
        // Idling runs anything the close click posted to the main looper before the buffer is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The buffer must hold exactly one cancel.
        assertEquals("cancel;", told.toString());
    }

    @Test
    public void theCommendDialogShowsItsTitleTextAndButton() {
        // The title, content and button texts passed in must appear in the dialog's three text
        // views.
        DialogUtils.getInstance().showCommendDialog(activity, "Engine", "Install the engine first", "Install", callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals("Engine", ((TextView) dialog.findViewById(R.id.commend_dialog_title)).getText().toString());
        assertEquals("Install the engine first", ((TextView) dialog.findViewById(R.id.commend_dialog_content)).getText().toString());
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.commend_dialog_sure)).getText().toString());
    }
}
