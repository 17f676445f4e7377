/*
 * Downloads provider images from the S3 bucket and uploads them, both through one TransferUtility.
 * One instance is kept for the application context, and getInstance builds a new one when it is
 * given a different application context. displayImage looks in the app-wide bitmap LRU cache
 * first. On a miss it downloads the object to a file under the cache directory, decodes it, stores
 * it in the cache and then shows it. Uploads take either a content Uri, which is resolved to a
 * file path, or a File, and they only log their state changes and failures.
 */
package com.galsalin.zpro.db;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galsalin.zpro.ZoomProApp;
import com.galsalin.zpro.ZoomProConstants;
import com.galsalin.zpro.model.DriverBasicInfo;
import com.galsalin.zpro.uitl.PathUtil;
import com.galsalin.zpro.uitl.Tools;

import java.io.File;

/**
 * Provider images in the S3 bucket, keyed "public/<driverID>/img_<tag>.jpg". Shown images are kept
 * in the app's bitmap cache under the same key.
 */
public class ImageStoreDB {
    private static final String TAG = ImageStoreDB.class.getSimpleName();
    /**
     * The one shared instance, read and replaced only inside the synchronized getInstance.
     */
    private static ImageStoreDB imageStoreDB;
    private Context mContext;
    private TransferUtility transferUtility;

    private ImageStoreDB(Context context) {
        mContext = context;
        // The TransferUtility is built once per instance from the AWSMobileClient singleton's
        // configuration and credentials provider.
        transferUtility = TransferUtility.builder()
                .context(context)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();
    }

    public static synchronized ImageStoreDB getInstance(Context context) {
        // Compares by identity against the application context, which is what the constructor
        // stores. Callers that pass different activity contexts of the same app therefore share
        // one instance.
        if (imageStoreDB == null || imageStoreDB.mContext != context.getApplicationContext()) {
            imageStoreDB = new ImageStoreDB(context.getApplicationContext());
        }
        return imageStoreDB;
    }

    public void loadProfileImage(Activity activity, ImageView imageView) {
        // The activity argument is not used. The key comes from the static driver ID, so that ID
        // has to be set before this call.
        displayImage("public/" + DriverBasicInfo.driverID + "/img_profile.jpg", 0, imageView);
    }

    /**
     * Shows the cached bitmap, else downloads the image into the cache folder first. Index 0 is the
     * profile image and is shown round.
     */
    public void displayImage(final String key, final int index, final ImageView imageView) {
        final LruCache<String, Bitmap> memCache = ZoomProApp.getInstance().getmMemoryCache();
        // A cache hit is shown at once on the calling thread, with no download.
        Bitmap bitmap = memCache.get(key);
        if (bitmap != null) {
            showImage(bitmap, index, imageView);
            return;
        }
        // Slashes in the key become subfolders of the cache directory, so
        // "public/155/img_profile.jpg" is written to cacheDir/public/155/img_profile.jpg. That is
        // why the parent folders are created before the download writes the file.
        final File file = new File(mContext.getCacheDir(), key);
        file.getParentFile().mkdirs();
        transferUtility.download(ZoomProConstants.AWS_S3_BUCKET, key, file)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED is acted on, and any other state change is ignored here.
                        if (state == TransferState.COMPLETED) {
                            Bitmap downloaded = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // decodeFile returns null when the file is not a decodable image, and
                            // then nothing is cached or shown.
                            if (downloaded != null) {
                                // Caching under the S3 key lets the next displayImage for the same
                                // key skip the download.
                                memCache.put(key, downloaded);
                                showImage(downloaded, index, imageView);
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // A failed download leaves the ImageView unchanged and is only logged.
                        Log.d(TAG, "Info: No image for " + key + ", " + ex.getMessage());
                    }
                });
    }

    private void showImage(Bitmap bitmap, int index, ImageView imageView) {
        // Any index other than 0 gets the bitmap set directly, without rounding.
        if (index == 0) {
            Tools.displayImageRound(mContext, imageView, bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void uploadWithTransferUtility(String key, Uri uri, String tag) {
        // If the Uri cannot be resolved to a path, or the File cannot be built, the error is
        // caught and logged and no upload starts.
        try {
            uploadWithTransferUtility(key, new File(PathUtil.getPath(mContext, uri)), tag);
        } catch (Exception e) {
            Log.e(TAG, "Error: Image path not found, " + e.getMessage());
        }
    }

    public void uploadWithTransferUtility(final String key, File file, final String tag) {
        transferUtility.upload(ZoomProConstants.AWS_S3_BUCKET, key, file)
                .setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Every state change, COMPLETED included, is only logged, so callers get
                        // no completion callback.
                        Log.d(TAG, "Info: Image " + tag + " upload " + state);
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Log.e(TAG, "Error: Image " + tag + " upload failed, " + ex.getMessage());
                    }
                });
    }
}
