/*
 * Looks for USB storage in the folders directly under /storage and /mnt. A folder counts when its
 * upper-cased name contains USB, or when Android reports it as removable storage; either way it is
 * stored under the USB key. getStorage returns that folder or throws IOException, which makes
 * isStorageAvailable report false.
 */
package si.quasara.android.commons.storage;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UsbExternalStorageHelper extends StorageHelper {

    private static final List<String> ROOT_FOLDERS = Arrays.asList("/storage", "/mnt");
    private static final List<String> PATH_PATTERNS = Collections.singletonList("USB");

    @Override
    public List<String> getMountPoints() {
        return ROOT_FOLDERS;
    }

    @Override
    public List<String> getPathPatterns() {
        return PATH_PATTERNS;
    }

    @Override
    protected String getMatchingPath(File file) {
        String matchingPath = super.getMatchingPath(file);
        // A removable volume whose name lacks USB is also stored under the USB key.
        if (TextUtils.isEmpty(matchingPath) && isRemovable(file)) {
            matchingPath = PATH_PATTERNS.get(0);
        }

        return matchingPath;
    }

    private boolean isRemovable(File file) {
        try {
            return Environment.isExternalStorageRemovable(file);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public File getStorage(StorageMode storageMode) throws IOException {
        File usb = getStoragePath();
        if (usb == null) {
            throw new IOException("USB storage not found");
        }
        return usb;
    }

}
