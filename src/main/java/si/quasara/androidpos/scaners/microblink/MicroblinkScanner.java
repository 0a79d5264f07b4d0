/*
 * Implements the scanner contract with the BlinkID recognizer from the Microblink SDK.
 * getUiSettings must run first: on its first call it sets the SDK licence key from stored
 * settings, creates a recognizer limited by a mode filter and wraps it in a recognizer bundle.
 * Every call then hands freshly built UI settings with Slovenian overlay texts to the callback.
 * The caller runs the scan with those settings and passes the activity result to handleResult,
 * which loads the same bundle from the returned intent and reads MRZ fields from the shared
 * recognizer.
 */
package si.quasara.androidpos.scaners.microblink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.microblink.MicroblinkSDK;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.RecognitionModeFilter;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.fragment.overlay.blinkid.document.DocumentOverlayStrings;
import com.microblink.uisettings.DocumentUISettings;
import com.microblink.uisettings.options.OcrResultDisplayMode;

import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.scaners.NoScanResult;
import si.quasara.androidpos.scaners.Scanner;
import si.quasara.androidpos.scaners.ScannerCallback;
import si.quasara.androidpos.scaners.data.DocumentData;

public class MicroblinkScanner implements Scanner {
    /**
     * Shared between UI settings creation and result handling; the scan result is loaded back into
     * this same bundle.
     */
    private RecognizerBundle recognizerBundle;
    private BlinkIdRecognizer recognizer;

    @Override
    public void getUiSettings(Context context, ScannerCallback uiSettingsCallback) {
        // Both fields are null only before the first call, so the licence key and recognizer are
        // set up once per instance.
        if (recognizer == null && recognizerBundle == null) {
            MicroblinkSDK.setLicenseKey(TransientStorageManager.getInstance(context).getSettingsEntityManager()
                    .getSettings().getMicroblinkLicenceKey(), context);
            recognizer = new BlinkIdRecognizer();
            // Only the first of the six mode flags is enabled, restricting the recognizer to that
            // single recognition mode.
            recognizer.setRecognitionModeFilter(new RecognitionModeFilter(true, false, false, false, false, false));
            recognizerBundle = new RecognizerBundle(recognizer);
            uiSettingsCallback.onUiSettingsCreated(createUISettings(context));
        } else {
            uiSettingsCallback.onUiSettingsCreated(createUISettings(context));
        }
    }

    /**
     * Binds the settings to the shared bundle, so it must run after the recognizer and bundle
     * exist.
     */
    private DocumentUISettings createUISettings(Context context) {
        //prepare activity settings for library built-in activity
        DocumentUISettings settings = new DocumentUISettings(recognizerBundle);

        settings.setOcrResultDisplayMode(OcrResultDisplayMode.STATIC_CHARS);

        settings.setShowMrzDetection(false);

        // Slovenian overlay texts
        DocumentOverlayStrings.Builder stringsBuilder = new DocumentOverlayStrings.Builder(context);
        stringsBuilder.setRecognitionTimeoutMessage("Čas za skeniranje je potekel.");
        stringsBuilder.setRecognitionTimeoutTitle("Pretečen čas");
        stringsBuilder.setSidesNotMatchingMessage("Od verzije 1.75 naprej smo pohitrili skeniranje in je potrebno poskenirati samo zadnjo stran osebne izkaznice. Obrnite osebno izkaznico in kliknite spodaj na PONOVNO SKENIRANJE.");
        stringsBuilder.setSidesNotMatchingTitle("Napačna stran dokumenta");
        stringsBuilder.setRetryButtonText("Ponovi skeniranje");
        // The unsupported-document texts reuse the mismatched-side message and title, so both
        // cases show the same instruction.
        stringsBuilder.setUnsupportedDocumentMessage("Od verzije 1.75 naprej smo pohitrili skeniranje in je potrebno poskenirati samo zadnjo stran osebne izkaznice. Obrnite osebno izkaznico in kliknite spodaj na PONOVNO SKENIRANJE.");
        stringsBuilder.setUnsupportedDocumentTitle("Napačna stran dokumenta");
        settings.setStrings(stringsBuilder.build());
        return settings;
    }

    @Override
    public DocumentData handleResult(int resultCode, Intent data) throws NoScanResult {
        // A cancelled scan or a missing intent produces NoScanResult rather than a null result.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Fills the shared recognizer's result from the intent; recognizerBundle is null
            // unless getUiSettings ran first on this instance.
            recognizerBundle.loadFromIntent(data);
            MrzResult result = recognizer.getResult().getMrzResult();
            // DocumentData receives the secondary ID, then the primary ID, then the sanitized
            // optional field 1 of the MRZ.
            return new DocumentData(result.getSecondaryId(), result.getPrimaryId(), result.getSanitizedOpt1());
        } else {
            throw new NoScanResult();
        }
    }
}
