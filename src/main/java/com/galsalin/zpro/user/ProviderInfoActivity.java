/*
 * Lets a service provider view and edit their profile: a header with name and phone, a sectioned
 * form built with FormBuilder, and a profile picture. onCreate shows the header from the
 * DriverBasicInfo statics, then reads the record once from Firebase under DriverData/<driverID>.
 * The form is built only when that read answers, from the loaded record or from defaults. The done
 * menu item copies every form value back into the shared info object, then updates
 * DriverBasicInfo, SharedPreferences and ProProviderInfoDB. A picture picked from the gallery or
 * taken with the camera is shown at once and then goes through a READ_EXTERNAL_STORAGE check
 * before it is handed to ImageStoreDB. profilePhotoURI, photoFile and isImageGalary are saved in
 * the instance state, so an upload can finish after the activity is recreated.
 */
package com.galsalin.zpro.user;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.db.ImageStoreDB;
import com.galsalin.zpro.db.ProProviderInfoDB;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.model.ProviderInfo;
import com.galsalin.zpro.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.riddhimanadib.formmaster.FormBuilder;
import me.riddhimanadib.formmaster.model.BaseFormElement;
import me.riddhimanadib.formmaster.model.FormElementPickerDate;
import me.riddhimanadib.formmaster.model.FormElementPickerSingle;
import me.riddhimanadib.formmaster.model.FormElementTextMultiLine;
import me.riddhimanadib.formmaster.model.FormElementTextNumber;
import me.riddhimanadib.formmaster.model.FormElementTextSingleLine;
import me.riddhimanadib.formmaster.model.FormHeader;

/**
 * Fields here are shared by the Firebase callback, the menu handler and the result callbacks. info
 * is the record being edited, and each setScreenValues(ProviderInfo) call replaces it completely.
 */
public class ProviderInfoActivity extends AppCompatActivity {

    private String TAG = ProviderInfoActivity.class.getName();
    private static final String EXTRA_PR_OBJECT = "provider_info";
    /**
     * Static, so it is created when the class loads; each provider record is a child of DriverData
     * keyed by the driver ID.
     */
    public static DatabaseReference dbDriverRef = FirebaseDatabase.getInstance().getReference().child("DriverData");
    View parent_view;
    private FormBuilder mFormBuilder;
    List<BaseFormElement> formItems;
    AppCompatEditText nameTV;
    TextView phoneTV;
    private RecyclerView mRecyclerView;
    /**
     * These tags identify the form elements. saveProviderData finds each element by the same value
     * passed to setTag in setUpForm, so every tag must stay unique and the two places must agree.
     */
    final static private int TAG_GENDER = 1;
    final static private int TAG_DATE = 2;
    final static private int TAG_DL = 3;
    final static private int TAG_SC = 4;
    final static private int TAG_DTYPE = 5;
    final static private int TAG_RATE = 6;
    final static private int TAG_RATE_FREQ = 7;
    final static private int TAG_RATE_MIN = 8;
    final static private int TAG_VL = 9;
    final static private int TAG_VMM = 10;
    final static private int TAG_DESC = 11;
    final static private int TAG_FB_ID = 12;
    final static private int TAG_AEMAIL = 13;
    final static private int TAG_APHONE = 14;
    final static private int TAG_CRNC = 15;
    /**
     * Filled in initScreenValues. Index 0 of each list is the default that setScreenValues(null)
     * uses.
     */
    List<String> genderOptions;
    List<String> rateOptions;
    List<String> scOptions;
    List<String> dtOptions;
    /**
     * The default date of birth: when initScreenValues ran, minus 30 years, with the same month
     * and day.
     */
    Date fromDate;
    /**
     * Uses the device's default locale. The date picker in setUpForm is given the same "MMM dd,
     * yyyy" pattern, so saveProviderData can parse the picker's text back with this formatter.
     */
    SimpleDateFormat dateFormat;
    String sFormDate;
    private ProviderInfo info;
    private ImageView prImageView;
    private String mCurrentPhotoPath;
    /**
     * REQUEST_IMAGE_CAPTURE and the permission request code are both 1. They do not clash because
     * they reach different callbacks: onActivityResult and onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_GALLERY = 2;

    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private ImageStoreDB imgDB;
    /**
     * A raw LruCache from the application object, keyed by image storage key. Values are cast to
     * Bitmap when read.
     */
    private LruCache imgCache;
    private Bitmap profileImgBitmap;
    Uri profilePhotoURI;
    File photoFile;
    /**
     * Chooses the upload source in uploadProfileImage: true sends profilePhotoURI (gallery), false
     * sends photoFile (camera).
     */
    private boolean isImageGalary = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_info);

        initToolbar();
        parent_view = findViewById(android.R.id.content);
        // A recreation while the camera or the permission request is open keeps the picked image.
        if (savedInstanceState != null) {
            profilePhotoURI = savedInstanceState.getParcelable("profilePhotoURI");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            isImageGalary = savedInstanceState.getBoolean("isImageGalary");
        }

        imgDB = ImageStoreDB.getInstance(this);
        imgCache = ZoomProApp.getInstance().getmMemoryCache();
        // Runs before prImageView is assigned. That is fine, because loadProfileImage looks the
        // view up by id itself.
        loadProfileImage();
        prImageView = (ImageView) findViewById(R.id.profileImage);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mFormBuilder = new FormBuilder(this, mRecyclerView);

        FloatingActionButton imageFab = (FloatingActionButton) findViewById(R.id.imagePickFab);
        imageFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPicDialog();
            }
        });

        // Any exception while setting up the screen is only logged. The activity then stays open
        // with whatever was already filled in.
        try {
            initScreenValues();
            setScreenValues();
            // The read is asynchronous. The form appears only when Firebase calls back, and this
            // method returns before that.
            loadProviderData(DriverBasicInfo.driverID);
        } catch (Exception e) {
            Log.e(TAG, "Error: Screen Set up error, " + e.getMessage());
        }

    }

    /**
     * Uses a single read, not a live listener, so later changes on the server do not redraw the
     * form. When the node is missing, getValue returns null, and setScreenValues treats that as a
     * new provider. A cancelled read also falls back to the defaults.
     */
    private void loadProviderData(String dId) {

        dbDriverRef.child(dId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Info: FB DB get data, " + dataSnapshot.getValue());
                ProviderInfo pInfo = dataSnapshot.getValue(ProviderInfo.class);
                setScreenValues(pInfo);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Error: FB DB get error, " + databaseError.getMessage());
                setScreenValues(null);
            }
        });
    }

    /**
     * Must run before setScreenValues(ProviderInfo), which reads index 0 of these lists and
     * fromDate. The Arrays.asList lists are fixed-size views over the constant arrays.
     */
    private void initScreenValues() {

        genderOptions = new ArrayList<String>();
        genderOptions.add(getString(R.string.male));
        genderOptions.add(getString(R.string.fem));
        genderOptions.add(getString(R.string.other));

        scOptions = Arrays.asList(ZoomProConstants.CATEGORY_LIST);

        dtOptions = Arrays.asList(ZoomProConstants.RIDE_TYPES);


        rateOptions = new ArrayList<String>();
        rateOptions.add(getString(R.string.perMile));
        rateOptions.add(getString(R.string.perKM));
        rateOptions.add(getString(R.string.perHour));

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -30);
        dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        fromDate = cal.getTime();
        sFormDate = dateFormat.format(fromDate);

        // Starts empty; setUpForm appends the headers and elements to it.
        formItems = new ArrayList<>();
    }

    /**
     * Fills the header from the DriverBasicInfo statics. The phone field shows the driver ID, and
     * saveProviderData reads driver_id back from this same view.
     */
    private void setScreenValues() {
        nameTV = (AppCompatEditText) findViewById(R.id.piName);
        phoneTV = (TextView) findViewById(R.id.piPhone);

        nameTV.setText(DriverBasicInfo.driverName);
        phoneTV.setText(DriverBasicInfo.driverID);
    }

    /**
     * A null pInfo builds a fresh record: first option of each list, rate 1, minimum rate 10, and
     * the default locale's currency code.
     */
    private void setScreenValues(ProviderInfo pInfo) {

        if (pInfo == null) {
            Log.i(TAG, "INFO: Provider data is Null");
            info = new ProviderInfo();
            info.driver_id = DriverBasicInfo.driverID;
            info.name = DriverBasicInfo.driverName;
            info.gender = genderOptions.get(0);
            info.dob = fromDate;
            info.service_category = scOptions.get(0);
            info.driver_type = dtOptions.get(0);
            info.rate = 1f;
            info.rate_freq = rateOptions.get(0);
            info.rate_minimum = 10f;
            info.currency_code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } else {
            info = pInfo;
        }

        try {
            // A stored record without a date of birth gets fromDate, because setUpForm formats
            // info.dob and needs a date there.
            if (info.dob == null) {
                info.dob = fromDate;
            }
            setUpForm();
        } catch (Exception e) {
            Log.e(TAG, "Error: Screen Set up error after FB DB call, Retry with default values"
                    + e.getMessage());
            setScreenValues(null);
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. The order of R.array.pic_options must match
     * these indexes.
     */
    private void showSelectPicDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_pic)
                .setItems(R.array.pic_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            dispatchGetPictureIntent();
                        } else if (which == 1) {
                            dispatchTakePictureIntent();
                        }
                    }
                });
        builder.show();
    }

    private void dispatchGetPictureIntent() {

        // Because multiple selection is allowed, the result can come back as ClipData or as a
        // single getData URI; onActivityResult handles both.
        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhoto.setType("image/*");
        pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // If no app can handle the intent, nothing happens and no message is shown.
        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickPhoto, REQUEST_IMAGE_GALLERY);
        }

    }

    /**
     * Creates the target file first and passes its FileProvider URI as EXTRA_OUTPUT, so the camera
     * writes the full-size picture into photoFile. getUriForFile needs a provider declared under
     * this authority.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            try {
                // If creation fails, photoFile keeps whatever value it had before. When that value
                // is null, the camera is not launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e(TAG, "Error: Photo Camera, " + ex.getMessage());
            }

            if (photoFile != null) {
                profilePhotoURI = FileProvider.getUriForFile(this,
                        "com.galsalin.zoompro.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, profilePhotoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {

            // Depending on the picker app, a single selection may come back in getData with no
            // ClipData.
            ClipData dataL = data.getClipData();
            if (dataL == null) {
                Log.i(TAG, "Info: Clip data is null. Clipdata - mulptile images select is not working");
                profilePhotoURI = data.getData();

                ImageView iv = (ImageView) findViewById(R.id.profileImage);
                iv.setImageURI(profilePhotoURI);

            } else {
                // Item 0 is the profile picture that is uploaded.
                profilePhotoURI = dataL.getItemAt(0).getUri();
                // Item i is shown in the view tagged with text i inside the scroll view, if any;
                // only the profile image (tag "0") has one.
                for (int i = 0; i < dataL.getItemCount(); i++) {
                    ImageView iv = (ImageView) findViewById(R.id.pr_info_nested_scroll_view).findViewWithTag(String.valueOf(i));
                    if (iv != null) {
                        iv.setImageURI(dataL.getItemAt(i).getUri());
                    }
                }
            }
            isImageGalary = true;
            uploadImageToAWS();
        }

        // When the camera returns extras, the "data" bitmap is only a preview for the view; the
        // upload still reads photoFile.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The camera may return no intent when the photo was written to EXTRA_OUTPUT
            Bundle extras = data != null ? data.getExtras() : null;
            if (extras != null) {
                Log.i(TAG, "Info: Camera Image Capture success.");
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                ImageView imageView = (ImageView) findViewById(R.id.profileImage);
                imageView.setImageBitmap(imageBitmap);
            } else {
                Log.i(TAG, "Info: Camera Extra is null. Camera is not working");
                // With no extras, the full picture is shown from the EXTRA_OUTPUT URI that was set
                // before launching.
                prImageView.setImageURI(profilePhotoURI);
            }

            isImageGalary = false;
            uploadImageToAWS();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys here must match the ones read back in onCreate.
        super.onSaveInstanceState(outState);
        outState.putParcelable("profilePhotoURI", profilePhotoURI);
        outState.putSerializable("photoFile", photoFile);
        outState.putBoolean("isImageGalary", isImageGalary);
    }

    /**
     * If the permission is missing, it is requested, and the upload continues in
     * onRequestPermissionsResult. If the user denies it, the new image stays on screen but is
     * never uploaded.
     */
    private void uploadImageToAWS() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            uploadProfileImage();
        }
    }

    private void uploadProfileImage() {
        // Uses the same key as loadProfileImage. For example, driver ID 5550100000 gives
        // "public/5550100000/img_profile.jpg". The cached bitmap is removed first so the old
        // picture is not served from memory the next time it is loaded.
        String fullKey = "public/" + DriverBasicInfo.driverID + "/img_profile.jpg";
        imgCache.remove(fullKey);
        if (isImageGalary) {
            imgDB.uploadWithTransferUtility(fullKey, profilePhotoURI, "0");
        } else {
            imgDB.uploadWithTransferUtility(fullKey, photoFile, "0");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Info: Location Permission Granted");
                    uploadProfileImage();

                } else {
                    Log.d(TAG, "Info: Photo Permission Not Granted");
                }
                return;
            }
        }
    }


    /**
     * createTempFile adds a unique string between the prefix and ".jpg", so two captures within
     * the same second still get different files. The folder is the app's own Pictures directory on
     * external storage.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Image_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * mCurrentPhotoPath is set only in createImageFile, so this must run after it; new File(null)
     * throws NullPointerException.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * A null title hides the label. The up arrow it enables is handled in onOptionsItemSelected by
     * finishing the activity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.colorPrimaryLight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home, which here is the menu_done item, triggers a save.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            saveProviderData();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * This copies every form value into info. Any exception, such as a missing element,
     * unparsable date or non-numeric rate, aborts the whole save: nothing is stored, and a
     * Snackbar is shown.
     */
    private void saveProviderData() {
        boolean isSaved = true;
        try {
            info.name = nameTV.getText().toString();
            info.driver_id = phoneTV.getText().toString();

            BaseFormElement element = mFormBuilder.getFormElement(TAG_GENDER);
            info.gender = element.getValue();

            element = mFormBuilder.getFormElement(TAG_DATE);
            // parse throws ParseException if the picker text does not match "MMM dd, yyyy" in the
            // default locale, and that aborts the save.
            info.dob = dateFormat.parse(element.getValue());

            element = mFormBuilder.getFormElement(TAG_DL);
            info.driver_license = element.getValue();

            element = mFormBuilder.getFormElement(TAG_FB_ID);
            info.facebook_id = element.getValue();

            element = mFormBuilder.getFormElement(TAG_DESC);
            info.desc = element.getValue();

            element = mFormBuilder.getFormElement(TAG_SC);
            info.service_category = element.getValue();

            element = mFormBuilder.getFormElement(TAG_DTYPE);
            info.driver_type = element.getValue();

            element = mFormBuilder.getFormElement(TAG_RATE);
            // Float.valueOf turns "12.5" into 12.5f. An empty or non-numeric value throws
            // NumberFormatException.
            info.rate = Float.valueOf(element.getValue());

            element = mFormBuilder.getFormElement(TAG_RATE_FREQ);
            info.rate_freq = element.getValue();

            element = mFormBuilder.getFormElement(TAG_RATE_MIN);
            info.rate_minimum = Float.valueOf(element.getValue());

            element = mFormBuilder.getFormElement(TAG_CRNC);
            info.currency_code = element.getValue();
            // Normalizes the currency code. "USDX" is cut to "USD", an empty or null value becomes
            // the locale default, and values of one to three characters such as "EU" are kept as
            // typed.
            if (info.currency_code != null) {
                if (info.currency_code.length() > 3) {
                    info.currency_code = info.currency_code.substring(0, 3);
                }
                if (info.currency_code.length() == 0) {
                    info.currency_code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
                }
            } else {
                info.currency_code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            }

            element = mFormBuilder.getFormElement(TAG_VL);
            info.vehicle_license = element.getValue();

            element = mFormBuilder.getFormElement(TAG_VMM);
            info.vehicle_make_model = element.getValue();

            element = mFormBuilder.getFormElement(TAG_AEMAIL);
            info.agent_email = element.getValue();

            element = mFormBuilder.getFormElement(TAG_APHONE);
            info.agent_phone = element.getValue();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.getMessage());
            Log.e(TAG, "Error: Provider Info save failed. Form validation error."
                    + e.getMessage() + Arrays.toString(e.getStackTrace()));
            Snackbar.make(parent_view, "Profile Info Save Error ", Snackbar.LENGTH_SHORT).show();
            isSaved = false;
        }

        // The statics are updated before the preferences, because the editor below copies its
        // values from DriverBasicInfo.
        if (isSaved) {
            DriverBasicInfo.driverID = info.driver_id;
            DriverBasicInfo.driverName = info.name;
            DriverBasicInfo.agentEmail = info.agent_email;
            DriverBasicInfo.currencyCode = info.currency_code;
            // When the category changes, location data is removed under the old category, using
            // the driver ID just assigned. This must happen before serviceCategory is overwritten.
            // The provider is then marked unavailable.
            if (!info.service_category.equals(DriverBasicInfo.serviceCategory)) {
                ProProviderInfoDB.removeDriverLocationData(DriverBasicInfo.driverID, DriverBasicInfo.serviceCategory);
                DriverBasicInfo.serviceCategory = info.service_category;
                DriverBasicInfo.isAvailable = false;
            }

            // commit writes synchronously on the UI thread. These keys are what the stored profile
            // uses.
            SharedPreferences settings = getSharedPreferences("zoompro", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("phone_number", DriverBasicInfo.driverID);
            editor.putString("dr_name", DriverBasicInfo.driverName);
            editor.putString("service_category", DriverBasicInfo.serviceCategory);
            editor.putString("agent_email", DriverBasicInfo.agentEmail);
            editor.putString("country_currency_code", DriverBasicInfo.currencyCode);
            editor.commit();

            // Writes the whole record through info.toMap. The device token is sent only when
            // DriverBasicInfo says it needs updating.
            ProProviderInfoDB.updateProviderData(DriverBasicInfo.driverID, info.toMap());
            if (DriverBasicInfo.isDeviceTokenUpdateRequired) {
                ProProviderInfoDB.setDriverDeviceToken(DriverBasicInfo.driverID, DriverBasicInfo.deviceToken);
            }

            String msg = getString(R.string.profile_info_saved);
            // Opens the summary screen with the saved message. This activity is not finished, so
            // it stays on the back stack.
            Intent intent = new Intent(this, ProviderSummaryActivity.class);
            intent.putExtra("MSG", msg);
            startActivity(intent);
        }

    }

    /**
     * Builds four sections: personal, service, vehicle and agent. Each element is seeded from
     * info, so the caller must make sure info and info.dob are set first. The order of the
     * formItems.add calls is the order shown on screen.
     */
    private void setUpForm() throws Exception {

        if (info == null) {
            setScreenValues(null);
        }

        //Form builder

        FormHeader formHeader1 = FormHeader.createInstance(getString(R.string.personal_info));
        FormElementPickerSingle elementPickerSingleGender = FormElementPickerSingle.createInstance()
                .setTitle(getString(R.string.gender))
                .setTag(TAG_GENDER)
                .setOptions(genderOptions)
                .setValue(info.gender)
                .setPickerTitle("Select your gender");
        // The picker pattern must stay the same as dateFormat's, or saveProviderData cannot parse
        // the value.
        FormElementPickerDate elementPickerDate = FormElementPickerDate.createInstance()
                .setTitle(getString(R.string.dob))
                .setTag(TAG_DATE)
                .setDateFormat("MMM dd, yyyy")
                .setValue(dateFormat.format(info.dob));
        FormElementTextSingleLine elementTextSingleLineDL = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.dl_id))
                .setTag(TAG_DL)
                .setHint("Driver License")
                .setValue(info.driver_license);
        FormElementTextSingleLine elementTextSingleLineFBId = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.fb_id))
                .setTag(TAG_FB_ID)
                .setHint("Facebook ID")
                .setValue(info.facebook_id);
        FormElementTextMultiLine elementTextMultiLineDesc = FormElementTextMultiLine.createInstance()
                .setTitle(getString(R.string.desc))
                .setTag(TAG_DESC)
                .setHint("I am a driver.")
                .setValue(info.desc);


        FormHeader formHeader2 = FormHeader.createInstance(getString(R.string.service_Info));
        FormElementPickerSingle elementPickerSingleSC = FormElementPickerSingle.createInstance()
                .setTitle(getString(R.string.service_categoy))
                .setTag(TAG_SC)
                .setOptions(scOptions)
                .setPickerTitle("Select Service Category")
                .setValue(info.service_category);
        FormElementPickerSingle elementPickerSingleDT = FormElementPickerSingle.createInstance()
                .setTitle(getString(R.string.driver_type))
                .setTag(TAG_DTYPE)
                .setOptions(dtOptions)
                .setPickerTitle("Select Ride Type")
                .setValue(info.driver_type);
        // String.valueOf shows 1f as "1.0" and 10f as "10.0". The currency in the title comes from
        // DriverBasicInfo, not from info.
        FormElementTextNumber elementTextSingleLineRate = FormElementTextNumber.createInstance()
                .setTitle(getString(R.string.rate) + ", " + DriverBasicInfo.currencyCode)
                .setTag(TAG_RATE)
                .setValue(String.valueOf(info.rate));
        FormElementPickerSingle elementPickerSingleRF = FormElementPickerSingle.createInstance()
                .setTitle(getString(R.string.rate_freq))
                .setTag(TAG_RATE_FREQ)
                .setOptions(rateOptions)
                .setPickerTitle("Select Rate Frequency")
                .setValue(info.rate_freq);
        FormElementTextNumber elementTextSingleLineRM = FormElementTextNumber.createInstance()
                .setTitle(getString(R.string.rate_min) + ", " + DriverBasicInfo.currencyCode)
                .setTag(TAG_RATE_MIN)
                .setValue(String.valueOf(info.rate_minimum));
        FormElementTextSingleLine elementTextSingleLineCB = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.currency_code))
                .setTag(TAG_CRNC)
                .setHint("USD")
                .setValue(info.currency_code);


        FormHeader formHeader3 = FormHeader.createInstance(getString(R.string.vehicle_info));
        FormElementTextSingleLine elementTextSingleLineVL = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.vehicle_license))
                .setTag(TAG_VL)
                .setHint("CA1234")
                .setValue(info.vehicle_license);
        FormElementTextSingleLine elementTextSingleLineVMM = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.vehicle_make_model))
                .setTag(TAG_VMM)
                .setHint("Honda Civic")
                .setValue(info.vehicle_make_model);

        FormHeader formHeader4 = FormHeader.createInstance(getString(R.string.agent_info));
        FormElementTextSingleLine elementTextSingleLineAEMAIL = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.agent_email))
                .setTag(TAG_AEMAIL)
                .setHint("agent@mail.example")
                .setValue(info.agent_email);
        FormElementTextSingleLine elementTextSingleLineAPHONE = FormElementTextSingleLine.createInstance()
                .setTitle(getString(R.string.agent_phone))
                .setTag(TAG_APHONE)
                .setHint("5550100000")
                .setValue(info.agent_phone);


        formItems.add(formHeader1);
        formItems.add(elementPickerSingleGender);
        formItems.add(elementPickerDate);
        formItems.add(elementTextSingleLineDL);
        formItems.add(elementTextSingleLineFBId);
        formItems.add(elementTextMultiLineDesc);

        formItems.add(formHeader2);
        formItems.add(elementPickerSingleSC);
        formItems.add(elementPickerSingleDT);
        formItems.add(elementTextSingleLineRate);
        formItems.add(elementPickerSingleRF);
        formItems.add(elementTextSingleLineRM);
        formItems.add(elementTextSingleLineCB);

        formItems.add(formHeader3);
        formItems.add(elementTextSingleLineVL);
        formItems.add(elementTextSingleLineVMM);

        formItems.add(formHeader4);
        formItems.add(elementTextSingleLineAEMAIL);
        formItems.add(elementTextSingleLineAPHONE);
        // Hands the whole list to the builder, which renders it in mRecyclerView.
        mFormBuilder.addFormElements(formItems);

    }

    /**
     * Uses the same key as uploadProfileImage. On a cache hit the bitmap is shown rounded by
     * Tools. On a miss, fetching and showing the image is left to imgDB. Errors are only logged,
     * and the view keeps its layout image.
     */
    private void loadProfileImage() {

        String fullKey = "public/" + DriverBasicInfo.driverID + "/img_profile.jpg";

        try {
            if ((profileImgBitmap = (Bitmap) imgCache.get(fullKey)) != null) {
                Tools.displayImageRound(this, (ImageView) findViewById(R.id.profileImage), profileImgBitmap);
            } else {
                imgDB.displayImage(fullKey, 0, (ImageView) findViewById(R.id.profileImage));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: Image download error " + e.getMessage());
        }
    }
}
