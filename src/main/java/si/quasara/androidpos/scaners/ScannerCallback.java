/*
 * Receives the document scanning UI settings once a scanner has built them.
 */
package si.quasara.androidpos.scaners;

import com.microblink.uisettings.DocumentUISettings;

public interface ScannerCallback {

    void onUiSettingsCreated(DocumentUISettings settings);

}
