package si.quasara.android.commons.storage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Treats entries under /storage and /mnt as an SD card when their name names a secondary card
 * ("sdcard1", "extSdCard", "external_sd"). The primary external storage is filed under "SDCARD1"
 * by isExternalStorageAvailable, so it is found here too.
 */
public class SdExternalStorageHelper extends StorageHelper {

    private static final List<String> ROOT_FOLDERS = Arrays.asList("/storage", "/mnt");
    private static final List<String> PATH_PATTERNS = Arrays.asList("SDCARD1", "EXTSDCARD", "EXTERNAL_SD");

    @Override
    public List<String> getMountPoints() {
        return ROOT_FOLDERS;
    }

    @Override
    public List<String> getPathPatterns() {
        return PATH_PATTERNS;
    }

    @Override
    public File getStorage(StorageMode storageMode) throws IOException {
        File sdCard = getStoragePath();
        // Throwing here makes isStorageAvailable report false.
        if (sdCard == null) {
            throw new IOException("SD card storage not found");
        }
        return sdCard;
    }
}
