/*
 * Asks the service to check the signed-in user's working hours at
 * /user/{userId}/validateWorkingHours; getValidationResult turns the response attributes into a
 * WorkingHoursValidationResult.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.util.Map;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class ValidateWorkingHoursTask extends CsvTask {

    public static final String VALIDATION_FAILED_MESSAGE_ATTRIBUTE_KEY = "validationFailedMessage";
    public static final String ABORT_ACTION_ATTRIBUTE_KEY = "abortAction";

    public ValidateWorkingHoursTask(Context context, CsvTaskCallback callback) {
        super(
                context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() +
                        "/user/" +
                                PosApplication.getInstance().getSignedInUser().getId() +
                                "/validateWorkingHours"),
                callback
        );
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.validatingUsersWorkingHours);
    }

    /**
     * The check counts as failed only when the failure message attribute is present, even if its
     * value is empty. abortAction is parsed with Boolean.valueOf, which returns true only for
     * "true" in any letter case: "TRUE" gives true, while "yes" or a missing attribute give false.
     */
    public static WorkingHoursValidationResult getValidationResult(CsvResponse response) {
        Map<String, String> attributes = response.getAttributes();
        if (attributes.containsKey(VALIDATION_FAILED_MESSAGE_ATTRIBUTE_KEY)) {
            return new WorkingHoursValidationResult(Boolean.valueOf(attributes.get(ABORT_ACTION_ATTRIBUTE_KEY)), attributes.get(VALIDATION_FAILED_MESSAGE_ATTRIBUTE_KEY));
        } else {
            return WorkingHoursValidationResult.VALID;
        }
    }

}
