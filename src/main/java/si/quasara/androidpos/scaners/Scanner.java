/*
 * Document scanner contract: deliver UI settings through a callback, then convert the scan
 * activity result into document data.
 */
package si.quasara.androidpos.scaners;

import android.content.Context;
import android.content.Intent;

import si.quasara.androidpos.scaners.data.DocumentData;

public interface Scanner {

    void getUiSettings(Context context, ScannerCallback uiSettingsCallback);
    DocumentData handleResult(int resultCode, Intent data) throws NoScanResult;

}
