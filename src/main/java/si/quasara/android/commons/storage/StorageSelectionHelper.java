/*
 * Works out which export locations, USB storage or SD card, are usable in a given storage mode,
 * and walks the user through picking one with dialogs. Availability is computed once in the
 * constructor, so a helper reflects the state at construction time. handleStorageSelection takes
 * one of three flows: an error dialog when nothing is found, a choice dialog when both are found,
 * or a confirmation dialog naming the single location. The outcome goes to
 * StorageSelectedCallback. The short constructor fills all dialog texts from the library's default
 * string resources.
 */
package si.quasara.android.commons.storage;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import si.quasara.android.commons.R;
import si.quasara.android.commons.gui.ConfirmationDialog;
import si.quasara.android.commons.gui.ItemsDialog;
import si.quasara.android.commons.gui.OkDialog;

public class StorageSelectionHelper {

    /**
     * Resource ids used only by the short constructor, as default texts.
     */
    private static final int DEFAULT_GET_DESTINATION_DIALOG_TITLE_ID = R.string.select_export_destination;
    private static final int DEFAULT_SDCARD_LOCATION_AVAILABLE_MESSAGE_ID = R.string.sd_card_export_available;
    private static final int DEFAULT_USB_LOCATION_AVAILABLE_MESSAGE_ID = R.string.usb_stick_export_available;
    private static final int DEFAULT_CANNOT_FIND_LOCATION_MESSAGE_ID = R.string.cant_find_export_destination;

    private Context context;
    private final FragmentManager fragmentManager;
    private final String canNotFindLocationMessage;
    private final String destinationDialogTitle;
    private final String usbLocationAvailableMassage;
    private final String sdCardLocationAvailableMassage;
    private UsbExternalStorageHelper usbExternalStorageHelper;
    private SdExternalStorageHelper sdExternalStorageHelper;
    private final boolean usbAvailable;
    private final boolean sdAvailable;

    public StorageSelectionHelper(Context context, FragmentManager fragmentManager, StorageHelper.StorageMode storageMode) {
        this(context, fragmentManager, storageMode,
                context.getString(DEFAULT_CANNOT_FIND_LOCATION_MESSAGE_ID),
                context.getString(DEFAULT_GET_DESTINATION_DIALOG_TITLE_ID),
                context.getString(DEFAULT_USB_LOCATION_AVAILABLE_MESSAGE_ID),
                context.getString(DEFAULT_SDCARD_LOCATION_AVAILABLE_MESSAGE_ID));
    }

    public StorageSelectionHelper(Context context, FragmentManager fragmentManager, StorageHelper.StorageMode storageMode,
                                  String canNotFindLocationMessage, String destinationDialogTitle,
                                  String usbLocationAvailableMassage, String sdCardLocationAvailableMassage) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.canNotFindLocationMessage = canNotFindLocationMessage;
        this.destinationDialogTitle = destinationDialogTitle;
        this.usbLocationAvailableMassage = usbLocationAvailableMassage;
        this.sdCardLocationAvailableMassage = sdCardLocationAvailableMassage;
        usbExternalStorageHelper = new UsbExternalStorageHelper();
        sdExternalStorageHelper = new SdExternalStorageHelper();

        // Each isStorageAvailable call scans the file system under that helper's mount points.
        usbAvailable = usbExternalStorageHelper.isStorageAvailable(storageMode);
        // The SD card counts as available when its own scan finds a folder, or, only when no USB
        // storage was found, when external storage is usable in this mode. So when USB is present
        // and the SD scan finds nothing, only USB is offered.
        sdAvailable = sdExternalStorageHelper.isStorageAvailable(storageMode) ||
                (!usbAvailable && sdExternalStorageHelper.isExternalStorageAvailable(storageMode));
    }

    public void handleStorageSelection(final StorageSelectedCallback callback) {
        // No location found: an OK dialog is shown, and onError fires once its button is clicked.
        if (!isStorageAvailable()) {
            new OkDialog(
                    context.getString(R.string.error),
                    canNotFindLocationMessage,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onError();
                        }
                    }).show(context);
        } else if (isMultipleStorageAvailable()) {
            // Both locations found: this branch only reports a pick and has no path to onCancel or
            // onError.
            showDestinationChoiceDialog(new DestinationChoiceDialogCallback() {
                public void storageSelected(StorageHelper storageHelper) {
                    callback.onSelected(storageHelper);
                }
            });
        } else {
            // Exactly one location: the positive button selects it, and any other button calls
            // onCancel.
            new ConfirmationDialog(
                    context.getString(R.string.please_confirm),
                    getConfirmationDialogTitle(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callback.onSelected(getAvailableStorageHelper());
                            } else {
                                callback.onCancel();
                            }
                        }
                    }).show(context);
        }
    }

    private String getConfirmationDialogTitle() {
        // Chooses the text the confirmation shows. It relies on exactly one location being
        // available, so when USB is not available the SD text is used.
        return usbAvailable ? usbLocationAvailableMassage : sdCardLocationAvailableMassage;
    }

    private void showDestinationChoiceDialog(DestinationChoiceDialogCallback callback) {
        String usbOption = context.getString(R.string.usb_stick);
        String sdCardOption = context.getString(R.string.sd_card);
        ItemsDialog dialog = ItemsDialog.newInstance(new String[]{usbOption, sdCardOption}, destinationDialogTitle);
        dialog.setOnItemSelectedListener(new ItemsDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                // Items are matched by text: the USB label maps to the USB helper, and any other
                // item maps to the SD helper.
                callback.storageSelected(item.equals(usbOption) ? usbExternalStorageHelper : sdExternalStorageHelper);
            }
        });
        dialog.show(fragmentManager, "save_file_option_dialog_tag");
    }

    private boolean isStorageAvailable() {
        return usbAvailable || sdAvailable;
    }

    private boolean isMultipleStorageAvailable() {
        return sdAvailable && usbAvailable;
    }

    /**
     * Guards against use outside the single-location case; handleStorageSelection calls it only in
     * that case, so the assertions do not fire from there.
     */
    private StorageHelper getAvailableStorageHelper() {
        if (isMultipleStorageAvailable()) {
            throw new AssertionError("Multiple storages available. Call showDestinationChoiceDialog method.");
        }
        if (!isStorageAvailable()) {
            throw new AssertionError("No available storage.");
        }
        return usbAvailable ? usbExternalStorageHelper : sdExternalStorageHelper;
    }

    public interface StorageSelectedCallback {
        void onSelected(StorageHelper storageHelper);

        void onError();

        void onCancel();
    }

    private interface DestinationChoiceDialogCallback {
        void storageSelected(StorageHelper storageHelper);
    }

}
