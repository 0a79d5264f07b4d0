/*
 * Sends username and password as request attributes to the service's authenticate endpoint;
 * isAuthenticated reads the outcome from a response.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class AuthenticateTask extends CsvTask {

    public AuthenticateTask(Context context, String username, String password, CsvTaskCallback callback) {
        super(context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/authenticate"),
                callback);
        request.getAttributes().put("username", username);
        request.getAttributes().put("password", password);
    }

    /**
     * True only if the response exists, has no error, is not empty and its first cell parses as
     * "true" ignoring case; otherwise false.
     */
    public static Boolean isAuthenticated(CsvResponse response) {
        if (response != null && !response.hasError() && !response.isEmpty()) {
            return Boolean.parseBoolean(response.getCsvLines().get(0).get(0));
        } else {
            return false;
        }
    }

    @Override
    public String getDialogMessage() {
        return "Logging in ...";
    }
}
