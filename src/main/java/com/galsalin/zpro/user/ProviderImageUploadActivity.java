/*
 * Shows a driver's profile picture and four more pictures, lets the user replace any of them from
 * the gallery, and uploads each choice through ImageStoreDB. Five floating buttons each set imgTag
 * ("profile" or "1" to "4") and open the picker. imgTag is the shared state that later picks the
 * target view by its tag, the storage key "public/<driverID>/img_<tag>.jpg", and the cache entry
 * to evict. The flow runs button, picker, onActivityResult (display, then uploadImageToAWS), then
 * either an upload or a permission request. onRequestPermissionsResult resumes the upload with
 * profilePhotoURI, and onSaveInstanceState keeps imgTag and that URI across recreation.
 */
package com.galsalin.zpro.user;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.db.ImageStoreDB;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.uitl.Tools;

import java.util.ArrayList;

/**
 * Provider image upload activity
 */
public class ProviderImageUploadActivity extends AppCompatActivity {
    private static String TAG = "com.galsalin.zpro.user.ProviderImageUploadActivity";
    ArrayList<String> encodedImageList;
    private Bitmap profileImgBitmap;
    /**
     * Stays "-1" until a button is pressed. The value must equal both a view tag inside the scroll
     * view and the file name suffix used for the storage key.
     */
    private String imgTag = "-1";

    /**
     * App-wide memory cache taken from ZoomProApp, keyed by the same storage paths used for
     * upload, so evicting a key here affects every screen that reads it.
     */
    private LruCache imgCache;
    private ImageStoreDB imgDB;

    private ImageView tagImageView;
    private ImageView prImageView;
    Uri profilePhotoURI;
    ArrayList <Uri> imagesUriList;
    /**
     * Shares the value 1 with REQUEST_IMAGE_GALLERY. The two do not clash, because permission
     * results and activity results arrive through different callbacks.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private final static int REQUEST_IMAGE_GALLERY = 1;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_image_upload);
        initToolbar();
        // A recreation while the picker or the permission request is open keeps the picked slot
        // and image.
        if (savedInstanceState != null) {
            imgTag = savedInstanceState.getString("imgTag", imgTag);
            profilePhotoURI = savedInstanceState.getParcelable("profilePhotoURI");
        }

        TextView prName = (TextView) findViewById(R.id.prImgUploadName);
        prName.setText(DriverBasicInfo.driverName);

        // Started on the application context, so the service is not bound to this activity's
        // lifecycle.
        this.getApplicationContext().startService(new Intent(this.getApplicationContext(), TransferService.class));

        imgDB = ImageStoreDB.getInstance(this);
        imgCache = ZoomProApp.getInstance().getmMemoryCache();

        // The keys are built from DriverBasicInfo.driverID, so that field has to be set before
        // this screen opens.
        loadImages();

        final FloatingActionButton actionC_0 = (FloatingActionButton) findViewById(R.id.fab_0);
        actionC_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only records the slot. The tag is read later, when the picker result
                // arrives, to choose both the view and the upload key.
                imgTag = "profile";
                dispatchGetPictureIntent();
            }
        });

        final FloatingActionButton actionC_1 = (FloatingActionButton) findViewById(R.id.fab_1);
        actionC_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgTag = "1";
                dispatchGetPictureIntent();
            }
        });
        final FloatingActionButton actionC_2 = (FloatingActionButton) findViewById(R.id.fab_2);
        actionC_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgTag = "2";
                dispatchGetPictureIntent();
            }
        });
        final FloatingActionButton actionC_3 = (FloatingActionButton) findViewById(R.id.fab_3);
        actionC_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgTag = "3";
                dispatchGetPictureIntent();
            }
        });
        final FloatingActionButton actionC_4 = (FloatingActionButton) findViewById(R.id.fab_4);
        actionC_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgTag = "4";
                dispatchGetPictureIntent();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Load all images from local database if any else download from server side
     */
    private void loadImages() {
        // For example, driverID "15550001111" gives "public/15550001111/img_profile.jpg".
        // uploadImageToAWS builds the same key from imgTag, so slot "profile" matches
        // img_profile.jpg.
        String imgNameProfile = "public/" + DriverBasicInfo.driverID + "/img_profile.jpg";
        String imgName1 = "public/" + DriverBasicInfo.driverID + "/img_1.jpg";
        String imgName2 = "public/" + DriverBasicInfo.driverID + "/img_2.jpg";
        String imgName3 = "public/" + DriverBasicInfo.driverID + "/img_3.jpg";
        String imgName4 = "public/" + DriverBasicInfo.driverID + "/img_4.jpg";

        try {
            // Only the profile picture is tried from the cache first. The other four always go
            // through imgDB.displayImage, with slot index 0 for the profile and 1 to 4 for the
            // rest.
            profileImgBitmap = (Bitmap) imgCache.get(imgNameProfile); // Try to get the image from the cache first
            /** Display profile image **/
            if (profileImgBitmap != null) {
                Tools.displayImageRound(this, (ImageView) findViewById(R.id.img_profile), profileImgBitmap);
            } else {
                ImageView imageView = (ImageView) findViewById(R.id.img_profile);
                imgDB.displayImage(imgNameProfile, 0, imageView);
            }
            /** Display image 1 **/
            ImageView iv1 = (ImageView) findViewById(R.id.img_1);
            imgDB.displayImage(imgName1, 1, iv1);

            /** Display image 2 **/
            ImageView iv2 = (ImageView) findViewById(R.id.img_2);
            imgDB.displayImage(imgName2, 2, iv2);

            /** Display image 3 **/
            ImageView iv3 = (ImageView) findViewById(R.id.img_3);
            imgDB.displayImage(imgName3, 3, iv3);


            /** Display image 4 **/
            ImageView iv4 = (ImageView) findViewById(R.id.img_4);
            imgDB.displayImage(imgName4, 4, iv4);
        } catch (Exception ex) {
            Log.e(TAG, "Error: Image download error " + ex.getMessage());
        }
    }

    /** start an intent to get multiple images **/
    private void dispatchGetPictureIntent() {
        // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE returns either a single Uri in getData or
        // several in ClipData, which is why onActivityResult handles both.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // If no installed app can handle the intent, nothing happens and no message is shown.
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, REQUEST_IMAGE_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            try {
                // A single pick is shown right away in the slot's view, then uploaded.
                if (data.getData() != null) {
                    profilePhotoURI = data.getData();
                    tagImageView = getImageView();

                    tagImageView.setImageURI(profilePhotoURI);
                    uploadImageToAWS(profilePhotoURI);
                } else if (data.getClipData() != null) {
                    // imgTag does not change inside this loop, so every item goes to the same view
                    // and the same storage key, and profilePhotoURI ends up holding the last item.
                    ClipData clipData = data.getClipData();
                    Uri pUri;
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        pUri = clipData.getItemAt(i).getUri();
                        profilePhotoURI = pUri;
                        tagImageView = getImageView();

                        tagImageView.setImageURI(pUri);
                        uploadImageToAWS(pUri);
                    }
                    Log.d(TAG, "Info: Selected Images Count: " + clipData.getItemCount() );
                }

            } catch (Exception ex) {
                Log.e(TAG, "Error: Image  error: " + ex.getMessage());
            }
        }
    }

    /**
     * Upload image to AWS S3 bucket
     * @param: photoUri: URI of image file selected by the user
     * The data will be transfered using TransferUtility and will be managed by the system
     */
    private void uploadImageToAWS(Uri photoUri) {
        ImageStoreDB imgDB = ImageStoreDB.getInstance(this);

        /** Remove the image from cache **/
        String imgUrl = "public/" + DriverBasicInfo.driverID + "/img_" + imgTag + ".jpg";
        imgCache.remove(imgUrl);

        // When the permission is missing, only the request is made here; onRequestPermissionsResult
        // uploads profilePhotoURI once it is granted.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Evicting the cache entry above happens even when the upload has to wait for the
            // permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        } else {
            String upFile = "public/" + DriverBasicInfo.driverID + "/img_" + imgTag + ".jpg";
            // imgTag is passed along with the key and the URI.
            imgDB.uploadWithTransferUtility(upFile, photoUri, imgTag);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imgTag", imgTag);
        // Keeps the slot and the image so a permission grant after the activity is recreated still
        // uploads the right file to the right key.
        outState.putParcelable("profilePhotoURI", profilePhotoURI);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Resumes with the last picked URI and the current imgTag. If the user denies the
            // permission, nothing is uploaded, although the view still shows the picked image.
            uploadImageToAWS(profilePhotoURI);
        }
    }

    /**
     * Follows the same steps as the one-argument form: evict the cache entry, check the
     * permission, then upload or request the permission.
     */
    private void uploadImageToAWS(Uri photoUri, String filePath) {
        ImageStoreDB imgDB = ImageStoreDB.getInstance(this);

        /** Remove the image from cache **/
        String imgUrl = "public/" + DriverBasicInfo.driverID + "/img_" + imgTag + ".jpg";
        imgCache.remove(imgUrl);

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        } else {
            String upFile = "public/" + DriverBasicInfo.driverID + "/img_" + imgTag + ".jpg";
            imgDB.uploadWithTransferUtility(upFile, photoUri, imgTag);
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row that the content resolver returns for
     * uri, and closes the cursor before returning the value.
     */
    private String getImagePath(Uri uri) throws Exception {
        String[] columns = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(columns[0]);
        String picPath = cursor.getString(columnIndex);
        cursor.close();
        return picPath;
    }

    /** Find the image view carrying the current image tag **/
    private ImageView getImageView () {
        // The search covers only the scroll view's subtree. findViewWithTag returns null when no
        // view's tag equals imgTag.
        NestedScrollView nv = (NestedScrollView) findViewById(R.id.pr_img_upload_nsc);
        ImageView iv = (ImageView) nv.findViewWithTag(imgTag);
        Log.d(TAG, "Info: Tag # " + imgTag);
        return iv;
    }
}
