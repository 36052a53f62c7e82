/*
 * Shows a form for adding or editing one employee, filled from the server and sent back to it.
 * onCreate wires the buttons and starts a populateEmployeeForm request. Its parseResults stores
 * the employee (only in update mode) and the pay schedule list in fields, and loadIntoUI then
 * fills the text fields, the spinner and, if the employee has a media id, the downloaded photo.
 * Tapping the photo leads through the camera or the gallery, then a crop, to a file at
 * mCurrentPhotoPath whose path is kept in the image view's tag. Saving posts the form fields, plus
 * that photo file when the tag is set, to insertEmployee or updateEmployee, and closes the screen
 * on success.
 */
package com.valsatia.fruittracker.employeemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinAdapter;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.DownloadImageTask;
import com.valsatia.fruittracker.net.HandleImageInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EmployeeEdit extends AppCompatActivity {

    private EditText firstName, lastName, employeNumber, telephone, email, country, region, city, address;
    private Spinner payScheduleSpinner;
    private SpinAdapter payScheduleAdapter;
    private ArrayList<SpinnerListItem> paySchedulesList;
    /**
     * Kept so the anonymous listeners and network callbacks below can pass the activity as a
     * Context.
     */
    private Context context = this;
    /**
     * Filled from the server reply only when updating is true; the save handler reads its contact
     * id in that mode, so the load must have succeeded before a save in update mode.
     */
    private EmployeeObject employee;
    /**
     * Shared by the loading and the saving requests; every callback, and onStop, dismisses
     * whichever dialog it refers to at that moment.
     */
    private ProgressDialog progressDialog;
    private Button saveButton,cancelButton;
    /**
     * Contact id from the launching intent; it is absent when adding, and the populate request is
     * still sent then to fetch pay schedules.
     */
    private String employeeId;
    private ImageView employeePhotoImageView;
    /**
     * True when editing an existing contact and false (also the default when the extra is missing)
     * when adding; it picks the save endpoint, the toast text and whether employee data is read
     * from the reply.
     */
    private boolean updating;
    /**
     * Name of the last file made by createImageFile; it is sent with the photo upload as the file
     * name.
     */
    private String imageFileName;
    /**
     * Absolute path of the file from createImageFile; the camera writes to it, every crop writes
     * its output to it, and galleryAddPic and setPic read it.
     */
    private String mCurrentPhotoPath;
    private FruitTrackerApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_edit);
        app = (FruitTrackerApp)getApplicationContext();
        paySchedulesList = new ArrayList<>();

        firstName = (EditText)findViewById(R.id.EE_first_name);
        lastName = (EditText)findViewById(R.id.EE_last_name);
        employeNumber= (EditText)findViewById(R.id.EE_employee_number);
        telephone = (EditText)findViewById(R.id.EE_telephone);
        email = (EditText)findViewById(R.id.EE_email);
        country = (EditText)findViewById(R.id.EE_country);
        region = (EditText)findViewById(R.id.EE_region);
        city = (EditText)findViewById(R.id.EE_city);
        address = (EditText)findViewById(R.id.EE_address);
        payScheduleSpinner = (Spinner) findViewById(R.id.EE_pay_schedule);
        saveButton = (Button)findViewById(R.id.EE_save_button);
        cancelButton = (Button)findViewById(R.id.EE_cancel_button);
        employeePhotoImageView = (ImageView)findViewById(R.id.EE_imgView);

        employeeId = getIntent().getStringExtra("EXTRA_EMPLOYEE_ID");
        updating = getIntent().getBooleanExtra("EXTRA_UPDATING_EMPLOYEE", false);

        // Tapping the photo offers two sources; item index 0 starts the camera and index 1 the
        // gallery, matching the order of options.
        employeePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Take new photo", "Choose photo from gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select an option");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                dispatchChoosePhotoIntent();
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent and no dialog opens unless isValid passes.
                if(isValid()){
                    progressDialog = ProgressDialog.show(context, "Saving employee...", "Please wait...", true);
                    // Each form field is posted under the server's field name; contact_id is added
                    // only when updating.
                    HashMap<String,String> params = new HashMap<>();
                    params.put("first_name", firstName.getText().toString());
                    params.put("last_name", lastName.getText().toString());
                    params.put("telephone", telephone.getText().toString());
                    params.put("email", email.getText().toString());
                    params.put("addr_1", address.getText().toString());
                    params.put("city", city.getText().toString());
                    params.put("region", region.getText().toString());
                    params.put("country", country.getText().toString());
                    params.put("employee_number", employeNumber.getText().toString());
                    if(updating)
                        params.put("contact_id", employee.getContactId());
                    // When the server sent no schedules, loadIntoUI put a single "-1"/"N/A" item
                    // in the list, so the list is not empty but the -1 check still leaves
                    // pay_schedule_id out; a real selection sends its id.
                    if(!paySchedulesList.isEmpty() && !((SpinnerListItem)payScheduleSpinner.getSelectedItem()).getId().equals("-1"))
                        params.put("pay_schedule_id", ((SpinnerListItem)payScheduleSpinner.getSelectedItem()).getId());

                    // The reply body is not parsed; loadIntoUI acts only on the success flag and
                    // error message of the returned object. On success a toast is shown and the
                    // activity finishes, returning to the screen that started it.
                    NetworkTask insertEmployee = new NetworkTask(context, "", new AsyncInterface() {
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            return new NetworkResultSuccess();
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                            if(resultSuccess.isSuccess()){
                                Toast.makeText(context, "Employee "+(updating? "updated" : "added")+" successfully", Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                showErrorMessage(context, "Error saving employee", "Error message: "+resultSuccess.getErrorMsg());
                            }
                        }
                    });

                    // The tag is set only by setPic after a crop, so a photo that was downloaded
                    // from the server is not uploaded again unless a new one is picked.
                    if(employeePhotoImageView.getTag()!=null)
                        insertEmployee.setImageData(employeePhotoImageView.getTag().toString(), imageFileName, "employee_photo");

                    // For example, updating gives /croptracker/contact/action/updateEmployee and
                    // adding gives /croptracker/contact/action/insertEmployee; the URL is set here
                    // because the constructor was given an empty one.
                    insertEmployee.setUrl("/croptracker/contact/action/" + (updating? "update" : "insert") + "Employee");
                    insertEmployee.setNameValuePairs(params);
                    insertEmployee.execute((Void)null);
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // This dialog stays up until loadIntoUI ends, and when a photo download is started it is
        // dismissed only in that download's callback.
        progressDialog = ProgressDialog.show(context, "Loading employee data...", "Please wait...", true);
        // Sent in both modes; when adding, only aPaySchedules is read from the reply.
        NetworkTask populateEmployeeForm = new NetworkTask(context, "/croptracker/contact/action/populateEmployeeForm?contactId="+employeeId, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    // Results go into the employee and paySchedulesList fields for loadIntoUI to
                    // read, not into resultSuccess.
                    JSONObject resultObj = new JSONObject(resultString);
                    if(updating)
                        employee = new Gson().fromJson(resultObj.getJSONObject("employee").toString(), EmployeeObject.class);
                    // If the reply has no aPaySchedules, the list stays the empty one made in
                    // onCreate.
                    if(resultObj.has("aPaySchedules"))
                        paySchedulesList = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aPaySchedules"), false);
                }catch(Exception e){
                    // A parse failure is reported through the app and marks the result failed with
                    // its message, so loadIntoUI shows the error dialog instead of filling the
                    // form.
                    app.sendErrorMessage(context, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                if(resultSuccess.isSuccess()){
                    // The adapter is built over paySchedulesList itself, so adding the placeholder
                    // below and calling notifyDataSetChanged shows it without a new adapter.
                    payScheduleAdapter = new SpinAdapter(context, android.R.layout.simple_spinner_dropdown_item, paySchedulesList);
                    payScheduleSpinner.setAdapter(payScheduleAdapter);
                    if(paySchedulesList.isEmpty()){
                        paySchedulesList.add(new SpinnerListItem("-1", "N/A"));
                        payScheduleSpinner.setEnabled(false);
                        payScheduleAdapter.notifyDataSetChanged();
                    }

                    if(updating){
                        firstName.setText(employee.getFirstName());
                        lastName.setText(employee.getLastName());
                        employeNumber.setText(employee.getEmployeeNumber());
                        telephone.setText(employee.getTelephone());
                        email.setText(employee.getEmail());
                        country.setText(employee.getCountry());
                        region.setText(employee.getRegion());
                        city.setText(employee.getCity());
                        address.setText(employee.getAddress());

                        if(getSupportActionBar()!=null)
                            getSupportActionBar().setTitle(employee.getEmployeeName());

                        // A saved schedule id that is not in the list leaves the spinner at its
                        // current position; no schedule id selects the first entry.
                        if(employee.getPayScheduleId()!=null){
                            SpinnerListItem item = findSpinnerListItemById(paySchedulesList, employee.getPayScheduleId());
                            if(item!=null){
                                payScheduleSpinner.setSelection(payScheduleAdapter.getPosition(item));
                            }
                        }else{
                            payScheduleSpinner.setSelection(0);
                        }


                        // Only a non-empty media id starts a download; the loading dialog is
                        // closed when the image callback runs, whether or not a bitmap arrived,
                        // and a null bitmap leaves the view as it was.
                        if(employee.getMediaId()!=null && !employee.getMediaId().equals("")) {
                            DownloadImageTask downloadImageTask = new DownloadImageTask(context, "/croptracker/contact/action/downloadImage?mediaId=" + employee.getMediaId(), new HandleImageInterface() {
                                @Override
                                public void handleImage(Bitmap bitmap) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    if (bitmap != null) {
                                        employeePhotoImageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                            downloadImageTask.execute((Void) null);
                        }else{
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }else{
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();
                    }


                }else{
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    showErrorMessage(context, "Error retrieving employee data", "Error message: "+resultSuccess.getErrorMsg());
                }
            }
        });
        populateEmployeeForm.execute((Void)null);

    }

    /**
     * Only the first name is required; an empty one puts an error on that field and returns false,
     * and every other field may be empty.
     */
    public boolean isValid(){
        boolean valid=true;
        if(firstName.getText().toString().equals("")){
            firstName.setError("First name is required");
            valid=false;
        }
        return valid;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes either the loading or the saving dialog when the activity stops.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Scans the whole list without stopping early, so when several items share the id the last one
     * is returned; null when none match.
     */
    public SpinnerListItem findSpinnerListItemById(ArrayList<SpinnerListItem> itemList, String id){
        SpinnerListItem item = null;
        for(SpinnerListItem obj : itemList){
            if(obj.getId().equals(id))
                item = obj;
        }
        return item;
    }

    /**
     * Shows a one-button alert on the given context; it is used for both load and save failures.
     */
    public void showErrorMessage(Context c, String title, String message){
        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes: EMPLOYEE_REQUEST_CAMERA is camera capture, EMPLOYEE_REQUEST_CROP is crop, EMPLOYEE_REQUEST_GALLERY is gallery pick. The camera has
        // written to mCurrentPhotoPath, which is cropped in place to a 1:1 square of 1024 x 1024.
        if(requestCode==Utils.EMPLOYEE_REQUEST_CAMERA && resultCode==RESULT_OK){
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(Uri.fromFile(new File(mCurrentPhotoPath)), "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 1024);
            cropIntent.putExtra("outputY", 1024);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("output", Uri.fromFile(new File(mCurrentPhotoPath)));
            startActivityForResult(cropIntent, Utils.EMPLOYEE_REQUEST_CROP);
        }else if(requestCode==Utils.EMPLOYEE_REQUEST_CROP && resultCode==RESULT_OK){
            // The cropped file is announced to the media scanner, then decoded and shown.
            galleryAddPic();
            setPic();
        }else if(requestCode==Utils.EMPLOYEE_REQUEST_GALLERY && resultCode==RESULT_OK){
            // Resolve the picked content URI to a file path through the MediaStore DATA column.
            // Crop that file into mCurrentPhotoPath, so both photo paths end at request EMPLOYEE_REQUEST_CROP with
            // the result in the same file.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            Log.v("imgDecodableString", imgDecodableString);

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(Uri.fromFile(new File(imgDecodableString)), "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 1024);
            cropIntent.putExtra("outputY", 1024);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("output", Uri.fromFile(new File(mCurrentPhotoPath)));
            startActivityForResult(cropIntent, Utils.EMPLOYEE_REQUEST_CROP);
        }
    }

    /**
     * Broadcasts a media-scan request for the file at mCurrentPhotoPath.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Decodes the whole file and shows it; the path goes into the image view's tag, which the save
     * handler checks to decide whether to upload a photo.
     */
    private void setPic() {
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
        employeePhotoImageView.setImageBitmap(bitmap);
        employeePhotoImageView.setTag(mCurrentPhotoPath);
    }

    /**
     * The camera starts only when some app handles the capture intent and createImageFile
     * succeeds; the picture is written to the new file, and an IOException just means nothing
     * happens.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, Utils.EMPLOYEE_REQUEST_CAMERA);
            }
        }
    }

    /**
     * The file made here is not handed to the gallery; it only sets mCurrentPhotoPath, which the
     * crop after a pick uses as its output.
     */
    private void dispatchChoosePhotoIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        if (galleryIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent,Utils.EMPLOYEE_REQUEST_GALLERY);
            }
        }
    }

    /**
     * Names the file from the current time to the second, so two photos taken within one second
     * get the same name; it creates the FruitTracker folder on external storage if missing and
     * sets both imageFileName and mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        imageFileName = "EmployeePhoto_" + timeStamp + ".jpg";
        String storageDir = Environment.getExternalStorageDirectory() + "/FruitTracker";
        File dir = new File(storageDir);
        if (!dir.exists())
            dir.mkdir();
        File image = new File(storageDir + "/" + imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        Log.v("current path", "photo path = " + mCurrentPhotoPath);
        return image;
    }

}
