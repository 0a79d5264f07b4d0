/*
 * Asks for permission to use a USB device and reports the result through one abstract callback. If
 * the UsbManager already grants access, onActionComplete runs at once on the calling thread.
 * Otherwise a receiver is registered for a package-scoped broadcast, the system permission request
 * is started, and on the first reply the receiver unregisters itself. It then waits until the
 * manager shows the grant and passes the result on.
 */
package si.quasara.android.commons.printer.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

public abstract class RequestPermissionAction {

    /**
     * The same action string labels both the pending intent and the filter, and the two must match
     * for the receiver to hear the reply.
     */
    private static final String USB_PERMISSION_ACTION = "si.quasara.amdroid.commons.usb";

    private UsbManager manager;
    private final Context context;

    public RequestPermissionAction(UsbManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    /**
     * Checks if we have permission to communicate with the printer. If we have permission, {@link #onActionComplete(boolean)} is called
     * synchronously. Otherwise, it is called asynchronously when the user has answered the permission request.
     * @param printer that we communicate with
     */
    public void requestPermission(final UsbDevice printer) {
        if(manager.hasPermission(printer)) {
            onActionComplete(true);
        } else {
            final PendingIntent permissionIntent;
            // Sending only to this package keeps the reply inside the app, and the mutable flag on
            // Android 12 and later lets the system add the device and grant extras.
            permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION).setPackage(context.getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);

            GrantPermissionBroadcastReceiver receiver = new GrantPermissionBroadcastReceiver(){
                @Override
                void onOnReceiveFinished(boolean hasPermission) {
                    // Unregistering first means each request gets a single callback.
                    context.unregisterReceiver(this);
                    if(hasPermission) {
                        // wait until the manager reports the granted permission
                        while(!manager.hasPermission(printer)) {
                            try {
                                Thread.sleep(50);
                            } catch(InterruptedException e) {
                                throw new PrinterConnectionException("Thread.sleep() not supported on this device");
                            }
                        }
                    }
                    onActionComplete(hasPermission);
                }
            };
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, filter);
            } else {
                // On Android 8 and later the receiver is registered as not exported, so other apps
                // cannot send it results.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            // The request is made only after the receiver is registered, so the reply cannot
            // arrive before anything is listening.
            manager.requestPermission(printer, permissionIntent);
        }
    }

    abstract void onActionComplete(boolean hasPermission);

    /**
     * Receives the result of the USB permission request.
     */
    private abstract class GrantPermissionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Permission counts only if the action matches, the grant extra is true (a missing
            // extra counts as false) and a device extra is present.
            boolean hasPermission = USB_PERMISSION_ACTION.equals(intent.getAction());
            hasPermission = hasPermission && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            UsbDevice device = null;
            if(hasPermission) {
                synchronized(this) {
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    hasPermission = device != null;
                }
            }
            onOnReceiveFinished(hasPermission);
        }

        abstract void onOnReceiveFinished(boolean hasPermission);
    }
}
