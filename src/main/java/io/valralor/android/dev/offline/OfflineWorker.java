/*
 * Reads and writes whole text files as UTF-8 in subfolders of the app's private files directory,
 * and deletes file trees. Failures are logged rather than thrown: a failed read returns null and a
 * failed write is dropped.
 */
package io.valralor.android.dev.offline;

import android.util.Log;

import io.valralor.android.dev.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files kept under getFilesDir()/dir for offline use.
 */
public class OfflineWorker {
    private static final String TAG = "OfflineWorker";

    /**
     * Returns null when there is no such file or it can't be read.
     */
    public static String readStringFromCache(String dir, String file) {
        // dir and file are path parts under getFilesDir(): dir "a" and file "b" give files/a/b.
        File f = new File(new File(App.getContext().getFilesDir(), dir), file);
        if (!f.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, so the loop copies chunks of up to
                // 8192 bytes until then.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Closing in finally frees the stream even when a read throws.
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "read error: " + e.getMessage());
            return null;
        }
    }

    public static void saveStringToCache(String dir, String file, String text) {
        File folder = new File(App.getContext().getFilesDir(), dir);
        // Creates the folder and any missing parents first. If the folder already exists, this
        // does nothing.
        folder.mkdirs();
        try {
            // FileOutputStream truncates an existing file, so a save replaces the whole previous
            // content.
            OutputStream out = new FileOutputStream(new File(folder, file));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write error: " + e.getMessage());
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because a directory can be deleted only once it is empty.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
