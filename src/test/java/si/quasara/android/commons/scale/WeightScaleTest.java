package si.quasara.android.commons.scale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.android.commons.DeviceTestSupport.bluetoothDevice;
import static si.quasara.android.commons.DeviceTestSupport.drain;
import static si.quasara.android.commons.DeviceTestSupport.pair;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.app.Activity;
import android.app.Application;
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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import si.quasara.android.commons.DeviceTestSupport.RecordingHandler;
import si.quasara.android.commons.data.Money;

/**
 * N1: the Bluetooth weight scale as a caller reads it: a WeightScaleTask for a unit price.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightScaleTest {

    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingHandler handler = new RecordingHandler();
    private final List<WeightScaleData> readings = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private BluetoothDevice scale;

    @Before
    public void pairScale() {
        // the factory keeps one scale per name for the process, so each test names its own
        scale = bluetoothDevice("00:11:22:33:44:66", "ELSI G30 " + UUID.randomUUID());
        pair(scale);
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
        assertEquals("[]", handler.results.toString());
    }

    /** N1: an answer line longer than the first 1024 bytes of the read buffer comes whole. */
    @Test
    public void longAnswerLineIsReadWhole() throws Exception {
        useScale(scale.getName());
        BluetoothSocket socket = scale.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
        ByteArrayOutputStream sent = drain(shadowOf(socket).getOutputStreamSink());

        readWeight("1.23");
        waitUntil(() -> sent.toString().endsWith("\r\n"));
        String line = "0.455 kg 0.56 ".repeat(80);
        shadowOf(socket).getInputStreamFeeder().write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        waitUntil(() -> !readings.isEmpty());

        assertEquals(line, readings.get(0).getData());
    }

    /** N1: a scale name that no paired device has is reported, and the task ends. */
    @Test
    public void unknownScaleIsReportedAndTheTaskEnds() {
        useScale("no such scale");

        WeightScaleTask task = readWeight("1.23");

        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("[error]", handler.results.toString());
    }
}
