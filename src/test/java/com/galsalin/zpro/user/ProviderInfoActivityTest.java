/*
 * Robolectric tests for the driver's profile form and its profile picture. Tests seed a record
 * under DriverData/<id> and, in one case, a location entry, open the form, then read and edit its
 * RecyclerView rows by their title text. Pressing the done menu item saves the form, and
 * TestDatabase.read shows what was written. The picture tests open a chooser dialog from the fab,
 * answer it from a TestGallery Uri, ClipData or a camera capture, and compare the stored
 * img_profile.jpg with the source file byte for byte. The static DriverBasicInfo fields are set
 * before each screen is built.
 */
package com.galsalin.zpro.user;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.db.ProProviderInfoDB;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProviderInfoActivityTest {

    /**
     * child() takes a slash-separated path, so "DriverData/<id>" reaches the record for one
     * driver.
     */
    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * The looper is idled again after setup so that database answers posted to the main thread
     * fill the form before the test reads it. isAvailable starts true so the first test can see it
     * turned off.
     */
    private static ProviderInfoActivity open(String driverID, String category) {
        // The app's start-up token callback writes under the previous driver, not this one.
        shadowOf(Looper.getMainLooper()).idle();
        DriverBasicInfo.driverID = driverID;
        DriverBasicInfo.serviceCategory = category;
        DriverBasicInfo.isAvailable = true;
        ProviderInfoActivity activity = Robolectric.buildActivity(ProviderInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The form row whose title starts with the given text; child 1 is its EditText or value TextView. */
    private static ViewGroup row(Activity activity, String title) {
        // Only rows currently attached to the RecyclerView are searched. Titles match by prefix,
        // so "Rate, " finds the rate row whatever text follows. A missing row fails the test with
        // an AssertionError that names the row.
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row is assumed to be a ViewGroup whose child 0 is a TextView holding the title.
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("No form row " + title);
    }

    private static String value(Activity activity, String title) {
        // Casting child 1 to TextView also covers EditText rows, because EditText extends
        // TextView.
        return ((TextView) row(activity, title).getChildAt(1)).getText().toString();
    }

    @Test
    public void storedRecordFillsTheFormAndTheEditedFormIsMergedBack() {
        String id = "1555user31";
        // The record also holds gender, rate and email, which the test does not edit. After
        // saving, they must still be present, which shows the form merges into the record instead
        // of replacing it.
        Map<String, Object> stored = new HashMap<>();
        stored.put("gender", "Female");
        stored.put("driver_license", "DL-OLD");
        stored.put("service_category", "Taxi");
        stored.put("rate", 2.5);
        stored.put("email", "bo@mail.example");
        ref("DriverData/" + id).setValue(stored);
        // A location entry is stored under the old category "Taxi", so the test can check that it
        // is removed when the category changes.
        ProProviderInfoDB.saveDriverLocationData(id, new GeoLocation(37.7, -122.4), "Taxi");

        ProviderInfoActivity activity = open(id, "Taxi");
        assertEquals("DL-OLD", value(activity, "Driver License"));
        assertEquals("Taxi", value(activity, "Service Category"));
        assertEquals("2.5", value(activity, "Rate, "));

        ((TextView) row(activity, "Driver License").getChildAt(1)).setText("DL-NEW");
        // Clicking the category row opens a list dialog. Item 2 is picked, and the test expects
        // "Roadside" to be saved.
        row(activity, "Service Category").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The done item saves the form. Idling the looper then lets the database writes and their
        // callbacks complete before the record is read.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> saved = (Map<?, ?>) read("DriverData/" + id);
        assertEquals("DL-NEW", saved.get("driver_license"));
        assertEquals("Roadside", saved.get("service_category"));
        assertEquals("Female", saved.get("gender"));
        // The rate is read as a Number, so the check does not depend on the boxed type the
        // database returns.
        assertEquals(2.5, ((Number) saved.get("rate")).doubleValue(), 0);
        assertEquals("bo@mail.example", saved.get("email"));
        // The category changed: the entry under the old one is gone, availability is off.
        assertNull(read("ProviderLocation/Taxi/" + id));
        assertFalse(DriverBasicInfo.isAvailable);
        // A successful save also starts the summary screen.
        assertEquals(ProviderSummaryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRecordGivesDefaultsAndAnUnparsableRateIsRefused() {
        String id = "1555user32";
        // With no stored record, the form shows its defaults: gender Male, the category passed in
        // (the first in CATEGORY_LIST), and rate 1.0.
        ProviderInfoActivity activity = open(id, ZoomProConstants.CATEGORY_LIST[0]);
        assertEquals("Male", value(activity, "Gender"));
        assertEquals(ZoomProConstants.CATEGORY_LIST[0], value(activity, "Service Category"));
        assertEquals("1.0", value(activity, "Rate, "));

        ((TextView) row(activity, "Rate, ").getChildAt(1)).setText("");
        // An empty rate cannot be parsed. Saving then shows the error snackbar, writes no record
        // and starts no screen.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();

        // snackbar_text is the text view inside the Material snackbar. Its text is trimmed before
        // comparing.
        TextView snack = activity.findViewById(R.id.snackbar_text);
        assertEquals("Profile Info Save Error", snack.getText().toString().trim());
        assertNull(read("DriverData/" + id));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedProfilePictureIsShownAndUploaded() throws Exception {
        String id = "1555user33";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "picked.png");
        // A 7 by 5 picture, so the profile view should report width 7.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri answer = TestGallery.answer(picture);

        ProviderInfoActivity activity = open(id, ZoomProConstants.CATEGORY_LIST[0]);
        // The fab opens a chooser dialog. Item 0 leads to the gallery picker that TestGallery
        // answers, and item 1 leads to the camera in the last test.
        activity.findViewById(R.id.imagePickFab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(answer));

        // This reads the view once, with no polling. The upload is checked by polling in
        // uploaded().
        assertEquals(7, ((ImageView) activity.findViewById(R.id.profileImage)).getDrawable().getIntrinsicWidth());
        assertTrue(uploaded(picture, id));
    }

    /**
     * Checks that the driver's img_profile.jpg holds the picture's bytes, polling through
     * TestGallery.uploaded.
     */
    private static boolean uploaded(File picture, String id) throws Exception {
        return TestGallery.uploaded(picture, new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "s3/" + ZoomProConstants.AWS_S3_BUCKET + "/public/" + id + "/img_profile.jpg"));
    }

    /**
     * Builds a picker result that carries only ClipData and no data Uri.
     */
    private static Intent clip(ClipData data) {
        Intent intent = new Intent();
        intent.setClipData(data);
        return intent;
    }

    @Test
    public void aPictureReturnedAsClipDataIsShownAndUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two pictures, 6 and 4 pixels wide, so the width in the view tells which one was taken.
        File first = new File(app.getCacheDir(), "clip1.png");
        ImageIO.write(new BufferedImage(6, 5, BufferedImage.TYPE_INT_RGB), "png", first);
        File second = new File(app.getCacheDir(), "clip2.png");
        ImageIO.write(new BufferedImage(4, 5, BufferedImage.TYPE_INT_RGB), "png", second);
        Uri answer = TestGallery.answer(first);
        Uri other = TestGallery.answer(second);

        ProviderInfoActivity activity = open("1555user34", ZoomProConstants.CATEGORY_LIST[0]);
        activity.findViewById(R.id.imagePickFab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A one-item clip: the 6-pixel picture is shown and stored for driver 1555user34.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, clip(ClipData.newRawUri("", answer)));
        assertEquals(6, ((ImageView) activity.findViewById(R.id.profileImage)).getDrawable().getIntrinsicWidth());
        assertTrue(uploaded(first, "1555user34"));

        // Two pictures: the first is the profile picture, the second has no view to show it.
        ClipData two = ClipData.newRawUri("", other);
        // The clip now lists the 4-pixel picture first and the 6-pixel one second. Only the first
        // is expected in the profile view and in storage.
        two.addItem(new ClipData.Item(answer));
        activity = open("1555user35", ZoomProConstants.CATEGORY_LIST[0]);
        // The intent started by the earlier screen is reused to deliver this result to the new
        // screen, opened for another driver.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, clip(two));
        assertEquals(4, ((ImageView) activity.findViewById(R.id.profileImage)).getDrawable().getIntrinsicWidth());
        assertTrue(uploaded(second, "1555user35"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A resolver for ACTION_IMAGE_CAPTURE is registered so the camera choice finds an activity
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Take";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(Looper.getMainLooper()).idle();
        DriverBasicInfo.driverID = "1555user36";
        // The controller is kept so the screen can be recreated while the camera is "open". This
        // test sets serviceCategory and isAvailable to no new values.
        ActivityController<ProviderInfoActivity> screen = Robolectric.buildActivity(ProviderInfoActivity.class).setup();
        screen.get().findViewById(R.id.imagePickFab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The capture intent is captured from the first instance before the photo file is filled
        // in.
        Intent started = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The camera app writes the photo to the file behind EXTRA_OUTPUT, the only one in Pictures,
        // and returns a thumbnail.
        File photo = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        // The photo file receives a 3 by 5 PNG, the content the upload is expected to copy.
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", photo);

        // After recreation the result carries only a thumbnail under the "data" extra. Passing
        // means the new instance still uploads the file created before recreation, since the
        // stored bytes must match that file and not the thumbnail.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888)));
        assertTrue(uploaded(photo, "1555user36"));
    }
}
