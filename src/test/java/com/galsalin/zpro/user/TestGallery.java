package com.galsalin.zpro.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;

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
        resolver.registerInputStream(uri, new FileInputStream(file));
        resolver.setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return file.getAbsolutePath(); }
        });
        return uri;
    }
}
