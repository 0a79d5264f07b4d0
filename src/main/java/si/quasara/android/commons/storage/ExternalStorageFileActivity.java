/*
 * Base activity for screens that need a storage folder before they can work. On creation it asks
 * for write access to external storage, and once access is granted it lets the user pick a USB or
 * SD card location. Subclasses supply the storage mode and the dialog texts through the abstract
 * getters and receive the chosen StorageHelper in onStorageSelected. An error or a cancel during
 * selection closes the activity. onResume and onRequestPermissionsResult forward to the
 * PermissionHandler, which covers both the system permission dialog and the return from the app
 * settings screen.
 */
package si.quasara.android.commons.storage;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import si.quasara.android.commons.R;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.task.TaskCallback;

public abstract class ExternalStorageFileActivity extends FragmentActivity {

    private static final int PERMISSION_REQUEST_STORAGE = 1001;

    private PermissionHandler permissionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The denied and always-denied dialogs share one title; only their messages differ.
        permissionHandler = new PermissionHandler.Builder(this, PERMISSION_REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionHandler.Callback() {
                    @Override
                    public void onPermissionGranted() {
                        handleStorageSelection();
                    }
                })
                .deniedDialogTitle(getString(R.string.storagePermissionDeniedDialogTitle))
                .deniedDialogMessage(getString(R.string.storagePermissionDeniedDialogMessage))
                .alwaysDeniedDialogTitle(getString(R.string.storagePermissionDeniedDialogTitle))
                .alwaysDeniedDialogMessage(getString(R.string.storagePermissionAlwaysDeniedDialogMessage))
                .build();

        // If access is already granted, the callback runs right here, so storage selection starts
        // inside onCreate.
        permissionHandler.requestPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only after the user was sent to the app settings screen; on the first resume after
        // creation nothing happens.
        permissionHandler.processPendingRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Falls back to the default handling if a result arrives while no handler exists yet.
        if (permissionHandler != null) {
            permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handleStorageSelection() {
        // The helper scans the mount points in its constructor, so what it offers reflects the
        // state at the moment access was granted.
        StorageSelectionHelper storageSelectionHelper =
                new StorageSelectionHelper(this,
                        getSupportFragmentManager(),
                        getRequiredStorageMode(),
                        getCanNotFindLocationMessage(),
                        getDestinationDialogTitle(),
                        getUsbLocationAvailableMassage(),
                        getSdCardLocationAvailableMessage());

        storageSelectionHelper.handleStorageSelection(new StorageSelectionHelper.StorageSelectedCallback() {
            @Override
            public void onSelected(StorageHelper storageHelper) {
                onStorageSelected(storageHelper);
            }

            @Override
            public void onError() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    protected abstract StorageHelper.StorageMode getRequiredStorageMode();

    protected abstract String getCanNotFindLocationMessage();

    protected abstract String getDestinationDialogTitle();

    protected abstract void onStorageSelected(StorageHelper storageHelper);

    protected abstract String getUsbLocationAvailableMassage();

    protected abstract String getSdCardLocationAvailableMessage();

    /**
     * Base for subclasses' task callbacks. The two-argument showFinishDialog shows an OK dialog
     * whose button closes this activity. The three-argument form lets the caller choose the click
     * action.
     */
    protected abstract class MyTaskCallback implements TaskCallback {

        public void showFinishDialog(String title, String message) {
            showFinishDialog(title, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ExternalStorageFileActivity.this.finish();
                        }
                    });
        }

        public void showFinishDialog(String title, String message, DialogInterface.OnClickListener listener) {
            new OkDialog(title, message, listener).show(ExternalStorageFileActivity.this);
        }
    }

}
