package com.telrania.superpowerseffects.photomontages.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Caches a downloaded JSON document in internal storage as <name>.json, next to <name>.tag holding
 * the server's change tag it was downloaded under.
 */
public class SaveJson {

    /** True when a stored copy of name exists and was saved under this change tag. */
    public boolean checkJsonChangeTag(String name, String tag, Context context) throws IOException {
        File json = new File(context.getFilesDir(), name + ".json");
        File tagFile = new File(context.getFilesDir(), name + ".tag");
        return json.exists() && tagFile.exists() && tag.equals(read(context, tagFile.getName()));
    }

    public JSONObject getJsonFromInternalStorage(String name, Context context) throws IOException, JSONException {
        return new JSONObject(read(context, name + ".json"));
    }

    /**
     * Stores the JSON, then its tag: a failed JSON write leaves the old tag, which the server's new
     * tag does not match, so the next check downloads again.
     */
    public void saveJsonToInternalStorage(String name, String tag, JSONObject response, Context context) {
        try {
            write(context, name + ".json", response.toString());
            write(context, name + ".tag", tag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String read(Context context, String fileName) throws IOException {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void write(Context context, String fileName, String text) throws IOException {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
