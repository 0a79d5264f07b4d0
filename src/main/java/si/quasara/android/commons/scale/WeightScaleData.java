package si.quasara.android.commons.scale;

/**
 * One answer line of the scale, without its line end. The data is null when the connection
 * failed while waiting for the answer.
 */
public class WeightScaleData {

    private final String data;

    public WeightScaleData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
