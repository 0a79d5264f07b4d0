/*
 * A minimal screen built on ExternalStorageFileActivity writes report.csv once the user confirms a
 * storage location, and two Robolectric tests drive it through the dialogs it shows. When storage
 * is selected, a WriteFileTask writes the file off the main thread and then reports success or
 * failure through a finish dialog. With mounted storage, the test confirms the SD card dialog and
 * idles the main looper until the finish dialog reads "Done". It then checks the file and that the
 * screen finishes only when that dialog is confirmed. With unmounted storage, the screen shows the
 * cannot-find message and closes once it is confirmed.
 */
package si.quasara.android.commons.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import si.quasara.android.commons.R;

/** P3: a screen that exports a file, built on ExternalStorageFileActivity as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalStorageExportTest {

    /** Writes report.csv to the storage the user confirmed. */
    public static class ExportActivity extends ExternalStorageFileActivity {
        /**
         * Assigned only after the writer has closed without error, so it stays null if write()
         * threw or has not run yet.
         */
        File written;

        @Override
        protected void onStorageSelected(StorageHelper storageHelper) {
            // The task starts as soon as a storage is selected; both outcomes end in a finish
            // dialog, and its "Done" message is what the test waits for.
            new WriteFileTask(this, new MyTaskCallback() {
                @Override
                public void onTaskCompleted() {
                    showFinishDialog("Export", "Done");
                }

                @Override
                public void onTaskFailed(String errorMessage) {
                    showFinishDialog("Export", errorMessage);
                }
            }) {
                @Override
                protected void write() throws IOException {
                    // The directory comes from the helper for the mode this screen requires, so
                    // changing getRequiredStorageMode also changes where the file lands.
                    File file = new File(storageHelper.getStorage(getRequiredStorageMode()), "report.csv");
                    // The writer is closed before written is set; an IOException leaves written
                    // null and reaches the task's failure path.
                    try (Writer writer = new FileWriter(file)) {
                        writer.write("number;total\n1;14.90\n");
                    }
                    written = file;
                }

                @Override
                protected String getDialogTitle() {
                    return "Export";
                }

                @Override
                protected String getDialogMessage() {
                    return "Writing";
                }
            }.execute();
        }

        @Override
        protected StorageHelper.StorageMode getRequiredStorageMode() {
            return StorageHelper.StorageMode.WRITING;
        }

        @Override
        protected String getCanNotFindLocationMessage() {
            return getString(R.string.cant_find_export_destination);
        }

        @Override
        protected String getDestinationDialogTitle() {
            return getString(R.string.select_export_destination);
        }

        @Override
        protected String getUsbLocationAvailableMassage() {
            return getString(R.string.usb_stick_export_available);
        }

        @Override
        protected String getSdCardLocationAvailableMessage() {
            return getString(R.string.sd_card_export_available);
        }
    }

    @Before
    public void grantStorage() {
        // Runs before each test body, so the permission is already granted when the activity is
        // built there.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void confirmedStorageGetsTheFile() throws Exception {
        // The state must be set before setup(), because the first dialog is read right after the
        // activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();

        // With storage mounted, the latest dialog after setup is the confirmation, carrying the SD
        // card message.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(export.getString(R.string.sd_card_export_available), shadowOf(confirm).getMessage());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Polls at most 500 times at 10 ms, about 5 s: the write runs off the main thread, and
        // idling the main looper delivers the callback that shows the finish dialog.
        for (int i = 0; i < 500 && !"Done".contentEquals(message(ShadowDialog.getLatestDialog())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the polls ran out before the finish dialog appeared, written may still be null and
        // this read fails.
        assertEquals("number;total\n1;14.90\n", Files.readString(export.written.toPath()));
        assertFalse(export.isFinishing());
        // This confirms the finish dialog, the only step between the two isFinishing checks.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(export.isFinishing());
    }

    @Test
    public void withoutStorageTheScreenSaysSoAndCloses() {
        // With unmounted storage, no location is offered, so the first dialog is the error instead
        // of the confirmation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(export.getString(R.string.cant_find_export_destination), shadowOf(error).getMessage());
        assertFalse(export.isFinishing());
        click(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(export.isFinishing());
    }

    /**
     * A progress dialog counts as having an empty message, so the poll keeps waiting while the
     * "Writing" dialog is the latest one.
     */
    private static CharSequence message(Dialog dialog) {
        return dialog instanceof ProgressDialog ? "" : shadowOf((AlertDialog) dialog).getMessage();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling afterwards runs the work the click posted, so the next assertion sees the
        // dialog's effect, such as the activity finishing.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
