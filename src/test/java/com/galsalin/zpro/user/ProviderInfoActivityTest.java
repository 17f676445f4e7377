package com.galsalin.zpro.user;

import static com.galsalin.zpro.TestDatabase.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProviderInfoActivityTest {

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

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
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("No form row " + title);
    }

    private static String value(Activity activity, String title) {
        return ((TextView) row(activity, title).getChildAt(1)).getText().toString();
    }

    @Test
    public void storedRecordFillsTheFormAndTheEditedFormIsMergedBack() {
        String id = "1555user31";
        Map<String, Object> stored = new HashMap<>();
        stored.put("gender", "Female");
        stored.put("driver_license", "DL-OLD");
        stored.put("service_category", "Taxi");
        stored.put("rate", 2.5);
        stored.put("email", "bo@mail.example");
        ref("DriverData/" + id).setValue(stored);
        ProProviderInfoDB.saveDriverLocationData(id, new GeoLocation(37.7, -122.4), "Taxi");

        ProviderInfoActivity activity = open(id, "Taxi");
        assertEquals("DL-OLD", value(activity, "Driver License"));
        assertEquals("Taxi", value(activity, "Service Category"));
        assertEquals("2.5", value(activity, "Rate, "));

        ((TextView) row(activity, "Driver License").getChildAt(1)).setText("DL-NEW");
        row(activity, "Service Category").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> saved = (Map<?, ?>) read("DriverData/" + id);
        assertEquals("DL-NEW", saved.get("driver_license"));
        assertEquals("Roadside", saved.get("service_category"));
        assertEquals("Female", saved.get("gender"));
        assertEquals(2.5, ((Number) saved.get("rate")).doubleValue(), 0);
        assertEquals("bo@mail.example", saved.get("email"));
        // The category changed: the entry under the old one is gone, availability is off.
        assertNull(read("ProviderLocation/Taxi/" + id));
        assertFalse(DriverBasicInfo.isAvailable);
        assertEquals(ProviderSummaryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRecordGivesDefaultsAndAnUnparsableRateIsRefused() {
        String id = "1555user32";
        ProviderInfoActivity activity = open(id, ZoomProConstants.CATEGORY_LIST[0]);
        assertEquals("Male", value(activity, "Gender"));
        assertEquals(ZoomProConstants.CATEGORY_LIST[0], value(activity, "Service Category"));
        assertEquals("1.0", value(activity, "Rate, "));

        ((TextView) row(activity, "Rate, ").getChildAt(1)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();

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
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri answer = TestGallery.answer(picture);

        ProviderInfoActivity activity = open(id, ZoomProConstants.CATEGORY_LIST[0]);
        activity.findViewById(R.id.imagePickFab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(answer));

        assertEquals(7, ((ImageView) activity.findViewById(R.id.profileImage)).getDrawable().getIntrinsicWidth());
        File object = new File(app.getFilesDir(), "s3/" + ZoomProConstants.AWS_S3_BUCKET + "/public/" + id + "/img_profile.jpg");
        for (int i = 0; i < 100 && object.length() != picture.length(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(object.toPath()));
    }
}
