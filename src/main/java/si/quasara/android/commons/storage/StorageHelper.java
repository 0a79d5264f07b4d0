/*
 * Finds a storage folder by scanning the folders directly under each mount point for names that
 * contain one of the subclass's path patterns. Matches that pass the access check for the
 * requested mode are stored by pattern in foundPaths. getStoragePath returns the first stored
 * match in pattern order. isStorageAvailable runs the scan and then calls the subclass's
 * getStorage, so any exception from getStorage becomes false.
 */
package si.quasara.android.commons.storage;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StorageHelper {

    /**
     * Maps each pattern to its matched folder. It is filled by scans and by
     * isExternalStorageAvailable and never cleared, so results of earlier calls stay in place.
     */
    private Map<String, File> foundPaths = new HashMap<>();

    public boolean isStorageAvailable(StorageMode storageMode) {
        boolean isAvailable;
        try {
            fillValidPaths(storageMode);
            getStorage(storageMode);
            isAvailable = true;
        } catch (Exception e) {
            isAvailable = false;
        }

        return isAvailable;
    }

    public abstract File getStorage(StorageMode storageMode) throws IOException;

    public abstract List<String> getMountPoints();

    public abstract List<String> getPathPatterns();

    public boolean isExternalStorageAvailable(StorageMode storageMode) {
        // Each mode applies only its own state check: READING checks readability, WRITING checks
        // writability.
        if (storageMode.equals(StorageMode.READING) && !ExternalStorageHelper.isExternalStorageReadable()) {
            return false;
        }

        if (storageMode.equals(StorageMode.WRITING) && !ExternalStorageHelper.isExternalStorageWritable()) {
            return false;
        }

        // Stored under the key SDCARD1, which getStoragePath returns only for a subclass whose
        // pattern list contains that key.
        foundPaths.put("SDCARD1", ExternalStorageHelper.getStorageDirectoryDocuments());
        return true;
    }

    File getStoragePath() {
        for (String matchingPath : getPathPatterns()) {
            File file = foundPaths.get(matchingPath);
            if (file != null) {
                return file;
            }
        }

        return null;
    }

    private void fillValidPaths(StorageMode storageMode) {
        for (String rootFolder : getMountPoints()) {
            fillValidPaths(rootFolder, storageMode);
        }
    }

    private void fillValidPaths(String rootFolder, StorageMode storageMode) {
        for (File file : getFileList(new File(rootFolder))) {
            String matchingPath = getMatchingPath(file);
            if (!TextUtils.isEmpty(matchingPath)) {
                // WRITING requires canWrite and READING requires canRead. A later match for the
                // same pattern replaces an earlier one, so the last folder found wins.
                if (storageMode != StorageMode.WRITING || file.canWrite()) {
                    if (storageMode != StorageMode.READING || file.canRead()) {
                        foundPaths.put(matchingPath, file);
                    }
                }
            }
        }
    }

    private File[] getFileList(File rootfolder) {
        // listFiles returns null for a path that is not a directory or cannot be listed; the empty
        // array makes the caller's loop skip that root.
        return rootfolder.listFiles() == null ? new File[0] : rootfolder.listFiles();
    }

    protected String getMatchingPath(File file) {
        // The name is upper-cased, so patterns must be upper case to match; a folder usb1 becomes
        // USB1 and matches USB. When several patterns match, the first in list order wins.
        String fileName = file.getName().toUpperCase();

        for (String matchingPattern : getPathPatterns()) {
            if (fileName.contains(matchingPattern)) {
                return matchingPattern;
            }
        }

        return null;
    }

    public enum StorageMode {WRITING, READING}

}
