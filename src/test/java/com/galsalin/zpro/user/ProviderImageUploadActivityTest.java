/*
 * Robolectric tests for the driver's image upload screen, which shows five images and replaces one
 * when a picture is picked for its slot. Each test writes PNG files into the app's files folder at
 * s3/<bucket>/public/<driver id>/img_<tag>.jpg, opens the screen for that driver, and identifies
 * what each view shows by the drawable's intrinsic width, since every seeded or picked image has
 * its own width. Picks go through TestGallery: a fab click starts the picker, and receiveResult
 * returns the gallery's content Uri. An upload counts as done when the stored object holds exactly
 * the picked file's bytes. Each test uses its own driver id, so the stored folders of different
 * tests never overlap.
 */
package com.galsalin.zpro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.DriverBasicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProviderImageUploadActivityTest {

    /**
     * VIEWS and TAGS are parallel arrays: index i pairs a view with the stored file
     * img_<TAGS[i]>.jpg. For example, index 0 pairs img_profile with img_profile.jpg, and index 2
     * pairs img_2 with img_2.jpg.
     */
    private static final int[] VIEWS = {R.id.img_profile, R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4};
    private static final String[] TAGS = {"profile", "1", "2", "3", "4"};

    /**
     * Writes an all-black RGB image, width by 3 pixels, in PNG format whatever the file's
     * extension, and creates missing parent folders first. The width is the marker that the
     * assertions read back from the view.
     */
    private static File image(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Gives the local file that stands for a driver's stored object. For example, id "1555user51"
     * and tag "2" give <filesDir>/s3/<bucket>/public/1555user51/img_2.jpg.
     */
    private static File s3(String id, String tag) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "s3/" + ZoomProConstants.AWS_S3_BUCKET + "/public/" + id + "/img_" + tag + ".jpg");
    }

    /**
     * The looper is drained first, so work queued by earlier screens runs before the static driver
     * fields change. Those fields must be set before setup() creates, starts and resumes the
     * activity, because DriverBasicInfo is static and keeps its values across screens and tests.
     */
    private static ProviderImageUploadActivity open(String id) {
        shadowOf(Looper.getMainLooper()).idle();
        DriverBasicInfo.driverID = id;
        DriverBasicInfo.driverName = "Di Roe";
        return Robolectric.buildActivity(ProviderImageUploadActivity.class).setup().get();
    }

    /** Polls until the view shows an image of the given width; returns the width shown. */
    private static int shownWidth(Activity activity, int view, int width) throws InterruptedException {
        // The image reaches the view asynchronously, so the loop sleeps 20 ms and idles the main
        // looper up to 100 times, about two seconds in all. If the width never matches, it returns
        // the last width so the assertion shows what was displayed. The view must already have a
        // drawable, or getDrawable() gives null and the call throws.
        ImageView iv = activity.findViewById(view);
        for (int i = 0; i < 100 && iv.getDrawable().getIntrinsicWidth() != width; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return iv.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void showsTheStoredImagesAndAPickedImageReplacesItsSlot() throws Exception {
        String id = "1555user51";
        // The seeded widths run from 21 to 25, so the profile image is 21 pixels wide and img_4 is
        // 25.
        for (int i = 0; i < 5; i++) {
            image(s3(id, TAGS[i]), 21 + i);
        }
        ProviderImageUploadActivity activity = open(id);
        for (int i = 0; i < 5; i++) {
            assertEquals("image " + TAGS[i], 21 + i, shownWidth(activity, VIEWS[i], 21 + i));
        }

        // The permission is granted before the pick, so the picked image can be uploaded at once.
        // The next test covers a pick made before the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked/slot2.png"), 7);
        Uri answer = TestGallery.answer(picked);
        // The fab_2 click starts the picker for result. The captured intent is then answered with
        // RESULT_OK and the gallery Uri as the intent's data.
        activity.findViewById(R.id.fab_2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(answer));
        // Width 7 replacing the seeded 23 shows that the pick went to slot 2.
        assertEquals(7, shownWidth(activity, R.id.img_2, 7));
        assertTrue(TestGallery.uploaded(picked, s3(id, "2")));

        // A later display of the key shows the uploaded image, not the one cached before.
        assertEquals(7, shownWidth(open(id), R.id.img_2, 7));
    }

    @Test
    public void aPickMadeBeforeTheStoragePermissionIsUploadedOnceGranted() throws Exception {
        // No permission is granted here, and the gallery answers through ClipData instead of
        // setData, so the screen must take the Uri from the clip.
        String id = "1555user52";
        ProviderImageUploadActivity activity = open(id);
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked/slot1.png"), 9);
        Uri answer = TestGallery.answer(picked);
        activity.findViewById(R.id.fab_1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", answer));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        // The pick is shown right away, but nothing is stored while the permission is missing.
        assertEquals(9, shownWidth(activity, R.id.img_1, 9));
        assertFalse(s3(id, "1").exists());

        // Robolectric does not call onRequestPermissionsResult when a permission is granted. The
        // test therefore delivers the grant itself, using the request code of the activity's last
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestGallery.uploaded(picked, s3(id, "1")));
    }

    @Test
    public void aPickAnsweredAfterTheScreenIsRecreatedGoesToItsSlot() throws Exception {
        String id = "1555user53";
        // The controller is kept, not just the activity, so the screen can be recreated between
        // starting the picker and receiving its answer.
        shadowOf(Looper.getMainLooper()).idle();
        DriverBasicInfo.driverID = id;
        ActivityController<ProviderImageUploadActivity> screen = Robolectric.buildActivity(ProviderImageUploadActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked/slot3.png"), 8);
        Uri answer = TestGallery.answer(picked);
        screen.get().findViewById(R.id.fab_3).performClick();
        Intent started = shadowOf(screen.get()).getNextStartedActivityForResult().intent;

        // recreate() replaces the activity with a new instance. The answer to the picker started
        // by the old instance is delivered to the new one, and it must still land in slot 3 and be
        // uploaded as img_3.jpg.
        screen.recreate();
        shadowOf(screen.get()).receiveResult(started, Activity.RESULT_OK, new Intent().setData(answer));
        assertEquals(8, shownWidth(screen.get(), R.id.img_3, 8));
        assertTrue(TestGallery.uploaded(picked, s3(id, "3")));
    }
}
