/*
 * Drives a single runtime permission for an activity through request, denial and the app settings
 * screen, and calls the Callback once access is granted. requestPermission either reports a grant
 * at once or asks the system. The activity must forward onRequestPermissionsResult and call
 * processPendingRequest from onResume. A denial with a rationale may lead to a dialog offering to
 * ask again; a denial without one leads to a dialog offering the settings screen. Any button but
 * the positive one in either dialog finishes the activity. Instances come only from Builder, which
 * copies all fields once.
 */
package si.quasara.android.commons.storage;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import si.quasara.android.commons.gui.ConfirmationDialog;

public class PermissionHandler {

    private Activity activity;
    private PermissionHandler.Callback callback;
    /**
     * Compared with each result's request code, so the results of other requests made by the same
     * activity are ignored.
     */
    private Integer permissionRequestCode;
    private String permission;
    private String deniedDialogTitle;
    private String deniedDialogMessage;
    private String alwaysDeniedDialogTitle;
    private String alwaysDeniedDialogMessage;
    /**
     * Set just before the settings screen opens, and read and cleared in processPendingRequest
     * after the activity resumes.
     */
    private boolean isPermissionCheckInProgress;

    private PermissionHandler() {}

    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        // Already granted: the callback fires at once, without showing the system dialog.
        if (isPermissionGranted()) {
            triggerPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{ permission }, permissionRequestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Walks the parallel arrays permissions and grantResults by index and acts only on the
            // entry for this handler's permission.
            for (int i = 0, j = permissions.length; i < j; i++) {
                String permission = permissions[i];
                if (permission.equals(this.permission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // After a denial, a false rationale answer is treated as final, so the
                        // only way on offered is the settings screen.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            showPermissionAlwaysDeniedDialog();
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                            showPermissionDeniedDialog();
                        }
                    } else {
                        // Any result other than denied counts as a grant.
                        triggerPermissionGranted();
                    }
                }
            }
        }
    }

    public void processPendingRequest() {
        // The flag is set only by openAppSettings and is cleared before checking, so each trip to
        // settings triggers at most one grant callback. If the permission is still denied, the
        // dialog leading to the settings is shown again.
        if (isPermissionCheckInProgress) {
            isPermissionCheckInProgress = false;

            if (isPermissionGranted()) {
                triggerPermissionGranted();
            } else {
                showPermissionAlwaysDeniedDialog();
            }
        }
    }

    private void triggerPermissionGranted() {
        // Without a callback set in the builder, a grant has no effect.
        if (callback != null) {
            callback.onPermissionGranted();
        }
    }

    private void showPermissionDeniedDialog() {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                deniedDialogTitle,
                deniedDialogMessage,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Asks again with the same request code, so the answer returns through
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(activity, new String[]{ permission }, permissionRequestCode);
                        } else {
                            activity.finish();
                        }
                    }
                });
        confirmationDialog.show(activity);
    }

    private void showPermissionAlwaysDeniedDialog() {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                alwaysDeniedDialogTitle,
                alwaysDeniedDialogMessage,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openAppSettings();
                        } else {
                            activity.finish();
                        }
                    }
                });
        confirmationDialog.show(activity);
    }

    private void openAppSettings() {
        // A package URI naming this app, which the settings action uses to open this app's details
        // page.
        Uri packageUri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
        Intent openSettings = new Intent();
        openSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        openSettings.setData(packageUri);
        openSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set before the settings screen starts, so the onResume that follows the user's return
        // rechecks the permission.
        isPermissionCheckInProgress = true;
        activity.startActivity(openSettings);
    }

    interface Callback {
        void onPermissionGranted();
    }

    /**
     * Only the activity, request code and permission are required; the callback and the dialog
     * texts stay null unless they are set.
     */
    public static class Builder {

        private Activity activity;
        private PermissionHandler.Callback callback;
        private Integer permissionRequestCode;
        private String permission;
        private String deniedDialogTitle;
        private String deniedDialogMessage;
        private String alwaysDeniedDialogTitle;
        private String alwaysDeniedDialogMessage;

        public Builder(Activity activity, int permissionRequestCode, String permission) {
            this.activity = activity;
            this.permissionRequestCode = permissionRequestCode;
            this.permission = permission;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder deniedDialogTitle(String deniedDialogTitle) {
            this.deniedDialogTitle = deniedDialogTitle;
            return this;
        }

        public Builder deniedDialogMessage(String deniedDialogMessage) {
            this.deniedDialogMessage = deniedDialogMessage;
            return this;
        }

        public Builder alwaysDeniedDialogTitle(String alwaysDeniedDialogTitle) {
            this.alwaysDeniedDialogTitle = alwaysDeniedDialogTitle;
            return this;
        }

        public Builder alwaysDeniedDialogMessage(String alwaysDeniedDialogMessage) {
            this.alwaysDeniedDialogMessage = alwaysDeniedDialogMessage;
            return this;
        }

        public PermissionHandler build() {
            PermissionHandler permissionHandler = new PermissionHandler();
            permissionHandler.activity = activity;
            permissionHandler.callback = callback;
            permissionHandler.permissionRequestCode = permissionRequestCode;
            permissionHandler.permission = permission;
            permissionHandler.deniedDialogTitle = deniedDialogTitle;
            permissionHandler.deniedDialogMessage = deniedDialogMessage;
            permissionHandler.alwaysDeniedDialogTitle = alwaysDeniedDialogTitle;
            permissionHandler.alwaysDeniedDialogMessage = alwaysDeniedDialogMessage;
            return permissionHandler;
        }
    }

}
