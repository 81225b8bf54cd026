/*
 * Lets an activity pick an album image and get its file path. openAlbum starts an ACTION_PICK for
 * REQUEST_CODE_ALBUM. The activity then passes its onActivityResult arguments to isSuccess, which
 * resolves the path and stores it for getPhotoPath. getInstance builds a new object each time, so
 * isSuccess and getPhotoPath must be called on the same instance.
 */
package com.dramerix.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks an image from the album for an activity and resolves the picked image's file path.
 */
public class PhotoUtils {
    public static final int REQUEST_CODE_ALBUM = 0x2001;
    private final Activity activity;
    private String photoPath;

    private PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    public static PhotoUtils getInstance(Context context) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        return new PhotoUtils((Activity) context);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * True for this picker's result with an image whose file path resolves; that path is then
     * getPhotoPath().
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_ALBUM || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return false;
        }
        // Each accepted result overwrites the previous path, with null when the URI does not
        // resolve.
        photoPath = resolvePath(data.getData());
        return photoPath != null;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    private String resolvePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content gives null, so isSuccess returns false.
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Queries only the DATA column. Try-with-resources closes the cursor, and a null cursor or
        // an empty result falls through to null.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
