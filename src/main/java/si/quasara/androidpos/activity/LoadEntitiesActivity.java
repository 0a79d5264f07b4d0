/*
 * Loader that clears the local entity store and then downloads server data through a strict chain
 * of CSV tasks, from the service version check through device data, users, catalog data, settings
 * and payment methods, to courses. Each step's success callback starts the next, and currentTask
 * holds the step that is running so onStop can cancel it. A failed task, an empty version response
 * or a service version below the required one ends the activity with RESULT_CANCELED and an error
 * message extra; only completing the last step gives RESULT_OK. The entities-loaded flag stays
 * false during loading and is set to the outcome in finish.
 */
package si.quasara.androidpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import si.quasara.androidpos.CashPaymentMethodProvider;
import si.quasara.androidpos.DeviceDataProvider;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.CatalogModePreference;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.task.AdvantikVersionContainer;
import si.quasara.androidpos.task.LoadCatalogCategoriesTask;
import si.quasara.androidpos.task.LoadCatalogCommentsTask;
import si.quasara.androidpos.task.LoadCatalogProductsTask;
import si.quasara.androidpos.task.LoadCatalogShortcutsTask;
import si.quasara.androidpos.task.LoadCommentsTask;
import si.quasara.androidpos.task.LoadCoursesTask;
import si.quasara.androidpos.task.LoadCustomersTask;
import si.quasara.androidpos.task.LoadDeviceDataTask;
import si.quasara.androidpos.task.LoadPaymentMethodsTask;
import si.quasara.androidpos.task.LoadSalesCodesTask;
import si.quasara.androidpos.task.LoadServicePointsTask;
import si.quasara.androidpos.task.LoadServiceVersionTask;
import si.quasara.androidpos.task.LoadSettingsTask;
import si.quasara.androidpos.task.LoadUsersTask;
import si.quasara.androidpos.task.ServiceRequestIdManager;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoadEntitiesActivity extends Activity {

    public static final String ERROR_MESSAGE_EXTRA = "errorMessage";

    private CsvTask currentTask;

    /**
     * The field initialiser runs at construction and needs the application singleton, which exists
     * because the Application's onCreate runs before any activity is created.
     */
    TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.androidPos);
        // The flush and the false flag below come before any task starts, so PosApplication's
        // printer and settings checks report false while loading runs.
        transientStorageManager.flush();
        setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());
        PosApplication.getInstance().getTransientStorageManager().setEntitiesLoaded(false);

        currentTask = new LoadServiceVersionTask(this, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {

                Resources resources = PosApplication.getInstance().getResources();

                // An empty response or an empty first line is treated as a service error.
                if(response.getCsvLines().size() == 0 || response.getCsvLines().get(0).length() == 0){
                    finish(false, resources.getString(R.string.remoteServiceError) );
                    return;
                }

                if (response.getCsvLines().isEmpty()) {
                    onTaskFailed(response);
                    return;
                }

                CsvLine csvLine = response.getCsvLines().get(0);

                // Columns of the first line: 0 is the version, 1 the service instance id, and 2 to
                // 4 are three integers passed to setVersion; a non-numeric column makes parseInt
                // throw NumberFormatException.
                Integer currentVersion = Integer.parseInt(csvLine.get(0));

                // Example: a reported version of 71 is below the required 72 and stops loading
                // with the upgrade message; 72 or higher continues to device data.
                if (currentVersion < PosApplication.REQUIRED_ADVANTIK_SERVICE_VERSION) {
                    finish(false, resources.getString(R.string.upgradeAdvantikMessage));
                } else {
                    String serviceInstanceId = csvLine.get(1);
                    ServiceRequestIdManager requestIdManager = ServiceRequestIdManager.getInstance(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
                    requestIdManager.setServiceInstanceId(serviceInstanceId);

                    AdvantikVersionContainer.getInstance(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())).setVersion(
                            Integer.parseInt(csvLine.get(2)),
                            Integer.parseInt(csvLine.get(3)),
                            Integer.parseInt(csvLine.get(4))
                    );

                    loadDeviceData();
                }
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                finish(false, response.getErrorMessage());
            }
        });
        currentTask.execute();
    }

    @Override
    protected void onStop() {
        // Cancels whichever step is current; onCreate is the only place that starts the chain.
        currentTask.cancel(true);
        super.onStop();
    }

    private void loadDeviceData() {
        // LoadingTaskCallback supplies the shared failure handling, so each step only defines what
        // comes next.
        currentTask = new LoadDeviceDataTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                // The device name is the first column of the first line.
                DeviceDataProvider.setName(response.getCsvLines().get(0).get(0));
                loadUsers();
            }
        });
        currentTask.execute();
    }

    private void loadUsers() {
        currentTask = new LoadUsersTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadComments();
            }
        });
        currentTask.execute();
    }

    private void loadComments() {
        currentTask = new LoadCommentsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadServicePoints();
            }
        });
        currentTask.execute();
    }

    private void loadServicePoints() {
        currentTask = new LoadServicePointsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadCustomers();
            }
        });
        currentTask.execute();
    }

    private void loadCustomers() {
        currentTask = new LoadCustomersTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadCatalogCategories();
            }
        });
        currentTask.execute();
    }

    private void loadCatalogCategories() {
        currentTask = new LoadCatalogCategoriesTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadSettings();
            }
        });
        currentTask.execute();
    }

    private void loadSettings() {
        currentTask = new LoadSettingsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadPaymentMethods();
            }
        });
        currentTask.execute();
    }

    private void loadPaymentMethods() {
        currentTask = new LoadPaymentMethodsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                // Called after payment methods have loaded and before catalog products are
                // requested.
                CashPaymentMethodProvider.getInstance().init();
                loadCatalogProducts();
            }
        });
        currentTask.execute();
    }

    private void loadCatalogProducts() {
        currentTask = new LoadCatalogProductsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadCatalogComments();
            }
        });
        currentTask.execute();
    }

    private void loadCatalogComments() {
        currentTask = new LoadCatalogCommentsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadCatalogShortcuts();
            }
        });
        currentTask.execute();
    }

    private void loadCatalogShortcuts() {
        currentTask = new LoadCatalogShortcutsTask(this, new LoadingTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                loadSalesCodes();
            }
        });
        currentTask.execute();
    }

    private void loadSalesCodes() {
        currentTask = new LoadSalesCodesTask(this, new LoadingTaskCallback() {

            @Override
            public void onTaskComplete(CsvResponse response) {
                loadCourses();
            }

        });
        currentTask.execute();
    }

    private void loadCourses() {
        currentTask = new LoadCoursesTask(this, new LoadingTaskCallback() {

            @Override
            public void onTaskComplete(CsvResponse response) {
                // Last step of the chain, and the only place finish is called with success.
                finish(true);
            }

        });
        currentTask.execute();
    }

    private void finish(boolean success) {
        finish(success, "");
    }

    /**
     * The error extra is always set, and is empty on success, so callers always find the key.
     */
    private void finish(boolean success, String errorMessage) {
        Intent intent = new Intent();
        intent.putExtra(ERROR_MESSAGE_EXTRA, errorMessage);

        setResult(success ? RESULT_OK : RESULT_CANCELED, intent);

        // Marks entities as loaded only on success; a failure leaves the flag false as set in
        // onCreate.
        PosApplication.getInstance().getTransientStorageManager().setEntitiesLoaded(success);
        if (success) {
            // The catalog mode is reset only once fresh data is in place.
            CatalogModePreference.getInstance().reset();
        }
        finish();
    }

    /**
     * Shared failure path for every step after the version check: a failed task ends the activity
     * with that task's error message.
     */
    private abstract class LoadingTaskCallback implements CsvTaskCallback {
        @Override
        public void onTaskFailed(CsvResponse response) {
            finish(false, response.getErrorMessage());
        }
    }

}
