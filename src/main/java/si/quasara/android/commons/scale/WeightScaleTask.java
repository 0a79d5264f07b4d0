package si.quasara.android.commons.scale;

import android.content.Context;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.task.AbstractLongRunningTask;
import si.quasara.android.commons.task.TaskHandler;

/**
 * Reads one weight for the given unit price on a background thread. Failures are reported through
 * the handler.
 */
public class WeightScaleTask extends AbstractLongRunningTask<WeightScaleData> {

    private TaskHandler handler;
    private Money productPrice;

    public WeightScaleTask(Context context, Money productPrice, TaskHandler handler) {
        super(context);
        this.handler = handler;
        this.productPrice = productPrice;
    }

    @Override
    protected String getDialogTitle() {
        return "Tehtnica";
    }

    @Override
    protected String getDialogMessage() {
        return "Berem težo s tehtnice";
    }

    @Override
    protected WeightScaleData doInBackground(Void...args) {
        // One-element array so the anonymous listener can store the result through an effectively
        // final local.
        final WeightScaleData[] data = new WeightScaleData[1];

        try {
            WeightScale weightScale = WeightScaleFactory.getWeightScale(getContext());

            WeightScaleListener weightScaleListener = new WeightScaleListener() {
                @Override
                public void onWeightReceived(WeightScaleData weightScaleData) {
                    data[0] = weightScaleData;
                }
            };

            weightScale.readWeight(productPrice, weightScaleListener);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendErrorMessage();
        }

        // doInBackground returns only after the listener has stored a non-null reading.
        WeightScaleData returnData;
        do {
            returnData = data[0];
        } while(returnData == null);

        return returnData;
    }

}
