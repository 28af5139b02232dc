package com.telrania.superpowerseffects.photomontages.backgroundtasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.telrania.superpowerseffects.photomontages.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the final image as a PNG in Pictures/<app name> and hands its location to the listener:
 * the file path, or from API 29 on the content URI string of the MediaStore entry, since share
 * intents there parse it as a Uri. The listener is not called when saving fails.
 */
public class SaveFinalBitmapTask extends AsyncTask<Bitmap, Void, String> {
    private final Context context;
    private final OnImageSavedListener listener;

    public SaveFinalBitmapTask(Context context, OnImageSavedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        String appName = context.getString(R.string.app_name);
        String fileName = "IMG_" + System.currentTimeMillis() + ".png";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appName);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return uri.toString();
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The scan makes the image show up in the gallery.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String savedPath) {
        if (savedPath != null) {
            listener.onImageSaved(savedPath);
        }
    }

    public interface OnImageSavedListener {
        void onImageSaved(String savedPath);
    }
}
