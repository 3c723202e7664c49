/*
 * Copies bytes to a destination file, creating its parent folders, either from a zip entry inside
 * a package file or from a plain file. Both public methods hand an open stream to write. They log
 * an IOException rather than throwing it, so a caller cannot tell from the call whether the copy
 * happened.
 */
package com.huawei.digital.tv.config;

import com.huawei.ambp.ability.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Takes the first entry of the package whose name ends with soName out to destPath.
     */
    public static void zipSoFileFromApk(String soName, String destPath, String apkPath) {
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Matching on the name's ending lets a bare file name match that file in any
                // folder of the archive, and only the first match in entry order is written.
                if (entry.getName().endsWith(soName)) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        write(in, new File(destPath));
                    }
                    // Returning here skips the no-entry log line below.
                    return;
                }
            }
            Logger.d(TAG, "zipSoFileFromApk no entry " + soName);
        } catch (IOException e) {
            Logger.e(TAG, "zipSoFileFromApk error", e);
        }
    }

    public static void copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src)) {
            write(in, dest);
        } catch (IOException e) {
            Logger.e(TAG, "copyFile error", e);
        }
    }

    private static void write(InputStream in, File dest) throws IOException {
        // The result of mkdirs is ignored. If the folders cannot be made, opening the output
        // stream fails and the IOException reaches the caller's catch.
        dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
