// Stand-in for the image picker library com.esafirm.imagepicker (no registry serves it): the picker
// builder. The picking itself is left to the system's picker.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    static final int REQUEST_CODE = 2000;
    /** Where picked content is copied to files: the cache folder of this context. */
    private static Context appContext;

    private final Activity activity;
    private boolean showCamera = true;
    private boolean folderMode;
    private boolean single;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /** Whether the camera is offered beside the picker. */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** Folder mode browses the gallery by album instead of the document picker. */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    /** Single mode: one image only. */
    public ImagePicker single() {
        single = true;
        return this;
    }

    /** Starts the picker; its answer comes back to the activity's onActivityResult. */
    public void start() {
        Intent pick = folderMode
                ? new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        Intent intent = pick;
        if (showCamera) {
            intent = Intent.createChooser(pick, null);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** True for a picker answer that carries a choice. */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The chosen images, each as a readable file: content is copied to the cache folder. */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        try {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    images.add(new Image(toFile(clip.getItemAt(i).getUri())));
                }
            } else if (data.getData() != null) {
                images.add(new Image(toFile(data.getData())));
            } else {
                // The camera without an output file answers with a small bitmap.
                Bitmap shot = data.getParcelableExtra("data");
                File file = File.createTempFile("camera", ".jpg", appContext.getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                images.add(new Image(file.getPath()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return images;
    }

    private static String toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String type = appContext.getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = File.createTempFile("picked", "." + (extension == null ? "jpg" : extension), appContext.getCacheDir());
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
