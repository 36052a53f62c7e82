/*
 * Checks device registration for push messages. With no stored token, LoginActivity starts
 * RegistrationIntentService. Running that service stores the InstanceID token under GCM_TOKEN, and
 * the next screen's requests register exactly one device row on the StubServer for user 1 and org
 * 1.
 */
package com.valsatia.fruittracker.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.valsatia.fruittracker.LoginActivity;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void theLoginScreenRegistersTheDeviceAndRequestsCarryItsToken() throws Exception {
        StubServer server = TestSupport.setUp();
        // Removing the stored token is what makes the login screen start the registration service.
        TestSupport.prefs().edit().remove("GCM_TOKEN").commit();
        Application app = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so the token is stored before the
        // next line.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        // The token is fetched again with the same arguments to compare it with the stored one.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals(token, TestSupport.prefs().getString("GCM_TOKEN", null));

        // The next screen's requests (the re-login, then the input queue) carry it as deviceId.
        GoogleCloudMessagesTest.openScreen("1 of 1");
        // Opening the screen leaves exactly one device row, keyed by the token.
        assertEquals(1, server.table("devices").size());
        JsonObject device = server.find("devices", "device_id", token);
        assertEquals("1", StubServer.str(device, "usr_id"));
        assertEquals("1", StubServer.str(device, "org_id"));
    }
}
