/*
 * Helpers that fake a gallery app and check uploads for the Robolectric screen tests. answer()
 * registers the gallery and the content behind a Uri. uploaded() waits until a stored object
 * matches a file byte for byte.
 */
package com.galsalin.zpro.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A gallery app that answers the image picker with a content Uri serving the file's image and its
 * path (DATA column).
 */
public class TestGallery {

    public static Uri answer(final File file) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.app";
        gallery.activityInfo.name = "gallery.app.Pick";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        Uri uri = Uri.parse("content://gallery.app/images/" + file.getName());
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The input stream is opened on the file now, when the Uri is registered.
        resolver.registerInputStream(uri, new FileInputStream(file));
        // Any column name maps to index 0, moveToFirst() always succeeds, and getString() returns
        // the file's absolute path. A query for the DATA column therefore yields the path. close()
        // does nothing, so closing the cursor has no effect on later reads.
        resolver.setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return file.getAbsolutePath(); }
            @Override public void close() { }
        });
        return uri;
    }

    /** Polls until the stored object holds the file's bytes; returns whether it does. */
    public static boolean uploaded(File picked, File object) throws Exception {
        // The loop polls up to 100 times at 20 ms intervals. Existence is checked before reading,
        // so a missing object does not throw.
        byte[] bytes = Files.readAllBytes(picked.toPath());
        for (int i = 0; i < 100 && !(object.exists() && Arrays.equals(bytes, Files.readAllBytes(object.toPath()))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return object.exists() && Arrays.equals(bytes, Files.readAllBytes(object.toPath()));
    }
}
