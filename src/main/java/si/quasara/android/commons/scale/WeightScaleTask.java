/*
 * Reads one weight from the configured scale in the background while a progress dialog with the
 * title and message below is shown. doInBackground gets the scale from WeightScaleFactory and
 * starts readWeight with the product price and a listener. It then waits until the listener has
 * delivered a reading, which becomes the task's result. Any exception before the wait sends an
 * error through the handler and makes the task return null.
 */
package si.quasara.android.commons.scale;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.task.AbstractLongRunningTask;
import si.quasara.android.commons.task.TaskHandler;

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
        // Set by the listener on the scale's reading thread; atomic, so that this thread sees it.
        final AtomicReference<WeightScaleData> data = new AtomicReference<>();

        try {
            // When no scale is configured, getWeightScale returns null. The readWeight call below
            // then throws NullPointerException, which lands in the same catch.
            WeightScale weightScale = WeightScaleFactory.getWeightScale(getContext());

            WeightScaleListener weightScaleListener = new WeightScaleListener() {
                @Override
                public void onWeightReceived(WeightScaleData weightScaleData) {
                    data.set(weightScaleData);
                }
            };

            weightScale.readWeight(productPrice, weightScaleListener);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendErrorMessage();
            // no reading will come
            return null;
        }

        WeightScaleData returnData;
        // Polls without sleeping until the listener has stored a non-null reading; the loop has no
        // other way out.
        do {
            returnData = data.get();
        } while(returnData == null);

        return returnData;
    }

}
