package si.quasara.android.commons;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import si.quasara.android.commons.io.gpio.impl.IoctlGpio;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.serial.SerialPortProvider;
import si.quasara.android.commons.task.TaskHandler;

/**
 * What the device tests share: device files in a folder, paired Bluetooth devices, the far end of
 * a pipe, the outcome a handler was told, the message of the dialog on screen.
 */
public final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    /** Records the outcomes it is told, "ok" or "error", in order. */
    public static class RecordingHandler extends TaskHandler {
        public final List<String> results = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void handleOk() {
            results.add("ok");
        }

        @Override
        public void handleError() {
            results.add("error");
        }
    }

    /**
     * The serial ports and the JePower GPIO control file as files in a temporary folder, with the
     * printer switched off at the start (the GPIO device's state outlives a test).
     */
    public static class DeviceFiles extends ExternalResource {
        private final TemporaryFolder folder = new TemporaryFolder();
        private final IoctlGpio gpio = (IoctlGpio) PrinterModel.JEPOWER762_58.getGpioDevice();
        private File dev;

        @Override
        protected void before() throws IOException {
            folder.create();
            dev = folder.getRoot();
            SerialPortProvider.setDeviceDirectory(dev);
            gpio.setPath(gpioFile().getPath());
            gpio.deactivatePrinter();
            gpioFile().delete();
        }

        @Override
        protected void after() {
            SerialPortProvider.setDeviceDirectory(new File("/dev"));
            gpio.setPath("/dev/ioctl_gpio");
            folder.delete();
        }

        public File port(String name) {
            return new File(dev, name);
        }

        public File gpioFile() {
            return new File(dev, "ioctl_gpio");
        }

        /** The commands written to the GPIO control file so far. */
        public String gpioCommands() {
            try {
                return gpioFile().exists() ? new String(Files.readAllBytes(gpioFile().toPath()), StandardCharsets.US_ASCII) : "";
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static BluetoothDevice bluetoothDevice(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Bluetooth on, its permissions granted, and the given devices paired, in this order. */
    public static void pair(BluetoothDevice... devices) {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        Collections.addAll(paired, devices);
        shadowOf(adapter).setBondedDevices(paired);
    }

    /** Collects what the other end of a pipe writes until that end is gone. */
    public static ByteArrayOutputStream drain(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // the writer is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    /** The message of the latest dialog shown, or null. */
    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
