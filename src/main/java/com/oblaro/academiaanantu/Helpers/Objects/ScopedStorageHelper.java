/*
 * Supplies permission lists chosen once at class load from the running SDK level, a folder inside
 * the app's external files directory, and a file path for a picked Uri. getFilePath first looks up
 * the document's display name through the content resolver, then streams the content into a cache
 * file of that name. Callers can therefore treat a document from any provider as an ordinary file.
 */
package com.oblaro.academiaanantu.Helpers.Objects;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage access under scoped storage: the permissions each kind of file access needs on this
 * Android version, the app's own folders, and a file copy of a picked document.
 */
public class ScopedStorageHelper {

    /** Reading and writing shared storage: storage read/write up to Android 12, nothing from 13 (the picker grants access). */
    public static String[] permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Profile photo from the camera or gallery on Android 10 and later. */
    public static String[] permission1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.CAMERA}
            : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Profile photo from the camera or gallery before Android 10. */
    public static String[] permission2 = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Saving a download: storage write before Android 10, nothing after (app folders need none). */
    public static String[] permission3 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new String[]{}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the shared array itself, so a change made by one caller is seen by every later
     * caller; an empty array means nothing has to be requested.
     */
    public static String[] getPermission() {
        return permission;
    }

    /**
     * Empty from Android 10, where downloads go to folders that need no permission.
     */
    public static String[] getPermission3() {
        return permission3;
    }

    /** The folder albumName (may hold "/") under the app's external files folder, created if needed. */
    public static File getAppSpecificAlbumStorageDir(Context context, String albumName) {
        // getExternalFilesDir(null) is the app's private folder on external storage; writing there
        // needs no permission, and it is removed on uninstall.
        File dir = new File(context.getExternalFilesDir(null), albumName);
        // mkdirs also creates missing parents; its result is ignored, so an existing folder is
        // returned as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * A file path for a picked Uri: a file Uri's own path, or a copy of the content in the app's
     * cache folder under the document's display name. "" when the content cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file Uri already names a path, so no copy is made.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name for when the provider reports no display name.
        String name = "document";
        // try-with-resources closes the cursor; a failure here only keeps the fallback name, and
        // the copy still runs.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    // getName keeps only the last segment of a display name that contains slashes,
                    // e.g. "a/b.pdf" gives "b.pdf".
                    name = new File(cursor.getString(index)).getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Two picks with the same display name write to the same cache file, the later one
        // replacing the earlier; the system may clear cache files when space runs low.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1; a null stream from openInputStream
            // throws into the catch below.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or write failure ends here, and the partly written file is left in the
            // cache; FileUtils.getPath turns this empty result into null.
            return "";
        }
        return file.getAbsolutePath();
    }
}
