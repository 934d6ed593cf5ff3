package com.renrovo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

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
        assertEquals("Firstname please", field(R.id.txtFirstName, "Ann").getError().toString());
        field(R.id.txtLastName, "Lee");
        EditText email = field(R.id.txtEmailAddress, "ann@");
        submit();
        assertEquals("Proper email address please", email.getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
