/*
 * Turns a content or file Uri into a filesystem path. getPath first maps document Uris from the
 * external storage, downloads and media providers to either a direct path or a query target. It
 * then reads the MediaStore data column for a content Uri, or returns the path of a file Uri. It
 * returns null when nothing resolves. The two getRealPathFromURI methods query the data column of
 * a given Uri directly. The three is...Document methods compare authorities to pick the getPath
 * branch.
 */
package com.galsalin.zpro.uitl;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.net.URISyntaxException;

public class PathUtil {

    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        // DocumentsContract exists from API 19, so document handling is skipped below that.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Starts as the given Uri. The downloads and media branches may replace it, and only the
        // media branch sets selection and selectionArgs for the query further down.
        Uri docUri = uri;

        Log.d("PathUtil", "Info: Build Version: "+Build.VERSION.SDK_INT);
        Log.d("PathUtil", "Info: Image Uri: "+uri);

        String selection = null;
        String[] selectionArgs = null;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Ids look like "primary:DCIM/a.jpg". On the primary volume split[1] is taken
                // relative to external storage, and an id without ':' throws. Another volume
                // falls through to the query, which resolves nothing.
                String[] split = docId.split(":");

                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                 final String id = DocumentsContract.getDocumentId(uri);
                 // The id is parsed as a long. A non-numeric id (e.g. "raw:/..." or "msf:12")
                 // resolves to nothing.
                 try {
                     docUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                 } catch (NumberFormatException ex) {
                     return null;
                 }

            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                // A media id such as "image:17" selects the external Images table with "_id=?" and
                // "17". A type other than image, video or audio leaves docUri as the document Uri,
                // with the same selection still applied.
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("image".equals(type)) {
                    docUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    docUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    docUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
            }
        }
        // MediaStore (and general)
        if ("content".equalsIgnoreCase(docUri.getScheme())) {

            // The content branch also takes plain content Uris that are not documents, with a null
            // selection. Only the data column is requested.
            String[] projection = {MediaStore.Images.Media.DATA};

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(docUri, projection, selection, selectionArgs, null);
                // A null cursor or a missing column throws here; the catch below logs it and the
                // method returns null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty result skips this return and falls through to null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception ex) {
                Log.e("PathUtil", "Error: Path parsse error, "+ex.getMessage());
            } finally {
                // The finally block closes the cursor even after the early return above.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // File
        else if ("file".equalsIgnoreCase(docUri.getScheme())) {
            // A file Uri already holds the path.
            return docUri.getPath();
        }

        // Reached for any other scheme, for no matching row, or after a query error.
        return null;
    }

    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        // loadInBackground is called directly, so the query runs on the calling thread.
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        // A null cursor or an empty result gives null.
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index
                = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }
    /**
     * Authorities of the platform's external storage, downloads and media document providers, each
     * checked against uri.getAuthority().
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
