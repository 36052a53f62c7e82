/*
 * Exercises the employee list and its editor against the stub server. setUp opens the list and
 * waits for its rows; the tests then add an employee, edit one, attach a photo and check what
 * reached the server. The photo is faked in steps: MediaStoreProvider answers the media store call
 * with a fixed content URI and remembers the file path it got, and a camera activity is registered
 * so the capture intent resolves. The test then writes a red PNG into that file and delivers two
 * results, first the camera's and then the crop step's. Finally the saved media row's base64 data
 * is compared byte for byte with the file.
 */
package com.valsatia.fruittracker.employeemanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeListTest {
    private StubServer server;
    private EmployeeList screen;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        screen = Robolectric.buildActivity(EmployeeList.class).setup().get();
        list = screen.getListView();
        // Waits both for no progress indicator and for a non-empty adapter, so the rows the tests
        // read are the loaded ones.
        TestSupport.waitFor("the employees", () -> TestSupport.noProgress() && list.getAdapter().getCount() > 0);
    }

    /**
     * Builds the editor from the intent the list launched, then waits out its loading so its
     * fields hold server data.
     */
    private EmployeeEdit editor(Intent intent) {
        EmployeeEdit edit = Robolectric.buildActivity(EmployeeEdit.class, intent).setup().get();
        TestSupport.waitFor("the employee", TestSupport::noProgress);
        return edit;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The device's media store, as the platform uses it for an app of this target SDK: the photo
     * file handed to the camera is scanned into a content URI, which stands for that file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path of the last file passed to call; static because Robolectric creates the provider
         * instance, not the test.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Treats arg as a file path and records it; the test later writes the photo bytes to
            // that file.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // Every call returns the same content URI, stored under Intent.EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No data backs the provider: queries and type lookups give null, and inserts, deletes
            // and updates change nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Taps the list's row at position; returns the editor it opened, loaded. */
    private EmployeeEdit open(int position) {
        // The tap starts the editor for result; a second on the main looper runs any posted work
        // before the started intent is read.
        shadowOf(list).performItemClick(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor(shadowOf(screen).getNextStartedActivityForResult().intent);
    }

    @Test
    public void listsAddsAndEditsAnEmployeeWithAPhoto() throws Exception {
        // Each employee shows as name then number, in last-name order here, not by number.
        assertEquals("Chen, Ana\nEmployee #1003\nLopez, Maria\nEmployee #1001\nSmith, John\nEmployee #1002", TestSupport.texts(list));

        shadowOf(screen).clickMenuItem(R.id.add_new_employee);
        EmployeeEdit add = editor(shadowOf(screen).getNextStartedActivityForResult().intent);
        type(add, R.id.EE_first_name, "Rosa");
        type(add, R.id.EE_last_name, "Diaz");
        type(add, R.id.EE_employee_number, "1004");
        add.findViewById(R.id.EE_save_button).performClick();
        TestSupport.waitFor("the new employee", add::isFinishing);
        assertEquals("Employee added successfully", TestSupport.latestToast());
        shadowOf(screen).clickMenuItem(R.id.employee_refresh);
        TestSupport.waitFor("the list", () -> list.getAdapter().getCount() == 4 && TestSupport.noProgress());
        // The new row sits between Chen and Lopez, so Lopez is now at position 2, which open(2)
        // below relies on.
        assertTrue(TestSupport.texts(list), TestSupport.texts(list).startsWith("Chen, Ana\nEmployee #1003\nDiaz, Rosa\nEmployee #1004\nLopez"));

        EmployeeEdit edit = open(2);
        assertEquals("Lopez, Maria", edit.getSupportActionBar().getTitle());
        assertEquals("555-0101", ((EditText) edit.findViewById(R.id.EE_telephone)).getText().toString());
        type(edit, R.id.EE_telephone, "555-0199");
        // The photo: a camera app takes it, then the crop step hands it back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera activity with a default-category ACTION_IMAGE_CAPTURE filter, so the capture
        // intent has somewhere to resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        edit.findViewById(R.id.EE_imgView).performClick();
        // Item 0 of the photo-source dialog starts the camera intent read next.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(getMainLooper()).idle();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A 4x4 red bitmap; the width of 4 is checked again on the image loaded after reopening.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The file is filled before the camera's result arrives, as a real camera would have done
        // by then.
        try (OutputStream out = new FileOutputStream(MediaStoreProvider.scanned)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's result first, then the result for the activity the editor started next, the
        // crop step; both intents are empty because the image is in the file.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        edit.findViewById(R.id.EE_save_button).performClick();
        TestSupport.waitFor("the update", edit::isFinishing);
        assertEquals("Employee updated successfully", TestSupport.latestToast());

        // The edited employee is contact_id 101; its media_id points at the uploaded media row.
        JsonObject maria = server.find("employees", "contact_id", "101");
        assertEquals("555-0199", StubServer.str(maria, "telephone"));
        JsonObject media = server.find("media", "media_id", StubServer.str(maria, "media_id"));
        // The decoded base64 must equal the file's bytes, so the upload sent the file exactly as
        // written.
        assertArrayEquals(Files.readAllBytes(MediaStoreProvider.scanned.toPath()), Base64.getDecoder().decode(StubServer.str(media, "data")));
        ImageView downloaded = (ImageView) open(2).findViewById(R.id.EE_imgView);
        assertEquals(4, ((BitmapDrawable) downloaded.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void refusesAnEmployeeWithoutAFirstNameOrWithATakenNumber() {
        shadowOf(screen).clickMenuItem(R.id.add_new_employee);
        EmployeeEdit add = editor(shadowOf(screen).getNextStartedActivityForResult().intent);
        type(add, R.id.EE_employee_number, "1001");
        // The first name is still empty, so the save is refused on the form with an error on that
        // field.
        add.findViewById(R.id.EE_save_button).performClick();
        assertEquals("First name is required", ((EditText) add.findViewById(R.id.EE_first_name)).getError().toString());

        type(add, R.id.EE_first_name, "Rosa");
        add.findViewById(R.id.EE_save_button).performClick();
        // Number 1001 is already taken, so the server refuses the save and its message appears in
        // a dialog.
        TestSupport.waitFor("the refusal", () -> TestSupport.latestDialogText().startsWith("Error saving employee"));
        assertEquals("Error saving employee\nError message: Employee number 1001 is already used by Maria Lopez\nOK", TestSupport.latestDialogText());
        // After the refusal the editor stays open and the table still has four rows; none was
        // added.
        assertFalse(add.isFinishing());
        assertEquals(4, server.table("employees").size());
    }
}
