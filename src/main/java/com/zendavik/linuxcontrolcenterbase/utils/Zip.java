/*
 * Extracts a zip archive, read from an app raw resource or from a file, into a target directory.
 * Both entry points do nothing when the directory already exists unless overwrite is set, and copy
 * each entry through a 64 KiB buffer. Every entry name passes through entryFile, which rejects
 * paths that resolve outside the target. Any exception is logged and ends the extraction, leaving
 * the entries written so far in place.
 */
package com.zendavik.linuxcontrolcenterbase.utils;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

    static public void unzipRaw (Activity activity, int zipId, File outputDir, boolean overwrite) {
        // Existing files are replaced because FileOutputStream truncates them; files not in the
        // archive are left alone.
        if (!outputDir.exists() || overwrite) {
            outputDir.mkdirs();
            ZipInputStream zin;
            try {
                InputStream is = activity.getResources().openRawResource(zipId);
                zin = new ZipInputStream(is);
                ZipEntry zentry;
                while ((zentry = zin.getNextEntry()) != null) {
                    String name = zentry.getName();
                    boolean isDir = zentry.isDirectory();
                    if (!isDir) {
                        File outFile = entryFile(outputDir, name);
                        outFile.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(outFile);
                        // read returns -1 at the end of the current entry, which ends the copy
                        // loop before moving on to the next entry.
                        for (byte[] buffer = new byte[65536]; true;) {
                            int c = zin.read(buffer);
                            if (c > 0) {
                                fout.write(buffer, 0, c);
                            } else {
                                break;
                            }
                        }
                        fout.close();
                    } else {
                        File createDir = entryFile(outputDir, name);
                        createDir.mkdirs();
                    }
                    zin.closeEntry();
                }
                zin.close();
            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. With target
     * /d/out, entry "../x" resolves to /d/x and throws. Appending the separator stops a sibling
     * such as /d/outside from passing the prefix test.
     */
    private static File entryFile(File outputDir, String name) throws IOException {
        File file = new File(outputDir, name);
        String base = outputDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }

    /**
     * Same extraction as unzipRaw, but the archive is read from zipFile on disk.
     */
    static public void unzipFile (Activity activity, File zipFile, File outputDir, boolean overwrite) {
        if (!outputDir.exists() || overwrite) {
            outputDir.mkdirs();
            ZipInputStream zin;
            try {
                InputStream is = new FileInputStream(zipFile);
                zin = new ZipInputStream(is);
                ZipEntry zentry;
                while ((zentry = zin.getNextEntry()) != null) {
                    String name = zentry.getName();
                    boolean isDir = zentry.isDirectory();
                    if (!isDir) {
                        File outFile = entryFile(outputDir, name);
                        outFile.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(outFile);
                        for (byte[] buffer = new byte[65536]; true;) {
                            int c = zin.read(buffer);
                            if (c > 0) {
                                fout.write(buffer, 0, c);
                            } else {
                                break;
                            }
                        }
                        fout.close();
                    } else {
                        File createDir = entryFile(outputDir, name);
                        createDir.mkdirs();
                    }
                    zin.closeEntry();
                }
                zin.close();
            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
            }
        }
    }
}
