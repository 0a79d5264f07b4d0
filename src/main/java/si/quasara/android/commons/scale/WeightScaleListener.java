package si.quasara.android.commons.scale;

/**
 * Called on the scale's reading thread with the answer to readWeight.
 */
public interface WeightScaleListener {

    void onWeightReceived(WeightScaleData weightScaleData);
}
