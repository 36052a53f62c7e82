/*
 * Tests registration from the login screen: the register button starts RegistrationActivity for a
 * result. The test fills the form, first without a last name to see the Required error, and then
 * with a country and region chosen. It waits for the form to finish, and checks the new user and
 * organization on the stub server. The form's result is then handed back to the login screen,
 * which fills in the email and password and shows a dialog whose first line is checked.
 */
package com.valsatia.fruittracker.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.LoginActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Test
    public void aCompleteFormCreatesTheAccountAndFillsTheLoginScreen() {
        // TestSupport.useServer is used here rather than setUp, and its stub server holds the new
        // user afterwards.
        StubServer server = TestSupport.useServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerButton).performClick();
        // The request code shows the form was started for registration, and the test builds the
        // form from that same intent.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Utils.LOGIN_REQUEST_REGISTER, started.requestCode);
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, started.intent).setup().get();
        Spinner country = (Spinner) form.findViewById(R.id.country);
        // The country spinner fills to three entries once the form has loaded its data.
        TestSupport.waitFor("the registration form", () -> country.getCount() == 3);

        // The two arrays pair field ids with values by index; last name is left out so the first
        // press is refused.
        int[] ids = {R.id.email, R.id.password, R.id.password_confirm, R.id.org_name, R.id.first_name};
        String[] values = {"new@orchard.test", "pears456", "pears456", "Creek Farms", "Cora"};
        for (int i = 0; i < ids.length; i++) {
            field(form, ids[i]).setText(values[i]);
        }
        form.findViewById(R.id.right).performClick();
        assertEquals("Required", field(form, R.id.last_name).getError().toString());

        field(form, R.id.last_name).setText("Creek");
        // Choosing country 2 loads its regions into the region spinner, which also reaches three
        // entries.
        country.setSelection(2);
        TestSupport.waitFor("the regions", () -> ((Spinner) form.findViewById(R.id.region)).getCount() == 3);
        ((Spinner) form.findViewById(R.id.region)).setSelection(1);
        form.findViewById(R.id.right).performClick();
        // The form finishes only after a second press of the right button.
        form.findViewById(R.id.right).performClick();
        TestSupport.waitFor("the new account", form::isFinishing);

        JsonObject user = server.find("users", "email", "new@orchard.test");
        assertEquals("pears456", StubServer.str(user, "password"));
        // The user's default_org_id points at the organization created with the entered name.
        assertEquals("Creek Farms", StubServer.str(server.find("orgs", "org_id", StubServer.str(user, "default_org_id")), "org_name"));
        // Passing the form's result to the login screen is what fills its email and password
        // fields.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("new@orchard.test pears456", field(login, R.id.email).getText() + " " + field(login, R.id.password).getText());
        assertEquals("Unsupported App", TestSupport.latestDialogText().split("\n")[0]);
    }

    private static EditText field(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }
}
