package si.quasara.android.commons.scale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.task.TaskHandler;

/**
 * N1: the Bluetooth weight scale as a caller reads it: a WeightScaleTask for a unit price.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightScaleTest {

    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<WeightScaleData> readings = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private BluetoothDevice scale;

    @Before
    public void pairScale() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // the factory keeps one scale per name for the process, so each test names its own
        shadowOf(scale).setName("ELSI G30 " + UUID.randomUUID());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(scale));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void useScale(String name) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("WEIGHT_SCALE_IN_USE", true)
                .putString("WEIGHT_SCALE_NAME", name)
                .putString("WEIGHT_SCALE_MODEL", "LIBELA_ELSI_G30")
                .commit();
    }

    private WeightScaleTask readWeight(String price) {
        TaskHandler handler = new TaskHandler() {
            @Override
            public void handleOk() {
                reports.add("ok");
            }

            @Override
            public void handleError() {
                reports.add("error");
            }
        };
        WeightScaleTask task = new WeightScaleTask(activity, new Money(price), handler) {
            @Override
            protected void onPostExecute(WeightScaleData data) {
                super.onPostExecute(data);
                readings.add(data);
            }
        };
        task.execute();
        return task;
    }

    private static ByteArrayOutputStream drain(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[64];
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

    /** N1: the scale is sent the Libela frame for the unit price, and its answer line is the reading. */
    @Test
    public void taskReadsTheWeightForTheUnitPrice() throws Exception {
        useScale(scale.getName());
        BluetoothSocket socket = scale.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
        ByteArrayOutputStream sent = drain(shadowOf(socket).getOutputStreamSink());

        readWeight("1.23");
        waitUntil(() -> sent.toString().endsWith("\r\n"));
        // "98", the price in cents in five digits, the XOR check character, CR LF
        assertEquals("98001231\r\n", sent.toString(StandardCharsets.US_ASCII.name()));

        shadowOf(socket).getInputStreamFeeder().write("0.455 kg 0.56\r\n".getBytes(StandardCharsets.US_ASCII));
        waitUntil(() -> !readings.isEmpty());

        assertEquals("0.455 kg 0.56", readings.get(0).getData());
        assertEquals("[]", reports.toString());
    }

    /** N1: a scale name that no paired device has is reported, and the task ends. */
    @Test
    public void unknownScaleIsReportedAndTheTaskEnds() {
        useScale("no such scale");

        WeightScaleTask task = readWeight("1.23");

        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("[error]", reports.toString());
    }
}
