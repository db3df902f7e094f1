/*
 * Builds one zip archive from a list of file paths, copying each file through a shared 8 KB buffer
 * into its own entry.
 */
package com.oblaro.academiaanantu.Manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs picked documents into a zip before upload. */
public class ZipManager {

    /** Writes the files (each under its own name) into zipFile, replacing it; failures are logged. */
    public static void zip(String[] files, String zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                File file = new File(path);
                // Only the file name is used, not its folders. Two paths ending in the same name
                // make a duplicate entry, whose ZipException is an IOException and stops the zip
                // partway.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    // read returns -1 at the end of the file, which ends the copy. n is the count
                    // of bytes actually filled, so only those bytes are written.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
