/*
 * Robolectric tests drive MainActivity's registration form by filling EditTexts and clicking the
 * submit button, then check field errors, toasts and dialogs after idling the main looper. Each
 * test gets a freshly set-up activity, so no form state carries over between tests. The
 * registration test submits once with no server listening to see the failure toast, then starts
 * the stub web service in a separate JVM and submits the same form again.
 */
package com.renrovo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Returns the view so a test can read its error after changing its text.
     */
    private EditText field(int id, String text) {
        EditText view = activity.findViewById(id);
        view.setText(text);
        return view;
    }

    private void submit() {
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void launcherOpensTheForm() {
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrovo").getComponent().getClassName());
        assertEquals("Submit", ((TextView) activity.findViewById(R.id.btnSubmit)).getText().toString());
    }

    @Test
    public void invalidFormShowsErrorAndSendsNothing() {
        submit();
        // The error being read was set by the empty submit above; the first name is filled only
        // for the next submit.
        assertEquals("Firstname please", field(R.id.txtFirstName, "Ann").getError().toString());
        field(R.id.txtLastName, "Lee");
        EditText email = field(R.id.txtEmailAddress, "ann@");
        submit();
        assertEquals("Proper email address please", email.getError().toString());
        // Running queued main-thread work first means a posted dialog would exist before the null
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registrationShowsServerAnswerAndOkCloses() throws Exception {
        field(R.id.txtFirstName, "Ann");
        field(R.id.txtLastName, "van Wyk");
        field(R.id.txtEmailAddress, "ann@example.com");
        field(R.id.txtPhoneNumber, "0111234567");
        field(R.id.txtCell, "082 123 4567");
        field(R.id.txtAddress, "1 Main Road");
        field(R.id.txtInvited, "Bob Smith");
        // Background work of AsyncTasks runs inline on the calling thread, so the request
        // completes inside submit() and idling then delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        submit();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is listening on port 80 yet, so this first attempt has to fail.
        assertEquals("Registration failed", ShadowToast.getTextOfLatestToast());
        // Launches the stub as a single source file, with the path resolved against the working
        // directory.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebService.java").start();
        try {
            // Tries up to 101 connections 200 ms apart (about 20 seconds) until the stub accepts,
            // then rethrows the last error.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", 80)) {
                    break;
                } catch (Exception e) {
                    if (i == 100) throw e;
                    Thread.sleep(200);
                }
            }
            submit();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Number 1, because the failed attempt above never reached the server.
            assertEquals("Thank you Ann van Wyk, you are number 1",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the server process does not keep port 80
            // taken.
            server.destroy();
        }
    }
}
