/*
 * Static helpers that read the primary external storage state from Environment afresh on each call
 * and return its public Documents folder.
 */
package si.quasara.android.commons.storage;

import android.os.Environment;

import java.io.File;

/**
 * State and folders of the primary external storage.
 */
public class ExternalStorageHelper {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as readable here but not as writable. The state is read once, so
        // both comparisons see the same value.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * The public Documents folder, created when missing.
     */
    public static File getStorageDirectoryDocuments() {
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (!documents.exists()) {
            // The mkdirs result is not checked, so the returned File may name a folder that still
            // does not exist.
            documents.mkdirs();
        }
        return documents;
    }
}
