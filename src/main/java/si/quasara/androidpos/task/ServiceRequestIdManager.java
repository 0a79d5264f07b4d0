/*
 * Lazily created singleton that builds request ids and keeps the service instance id in
 * SharedPreferences. The instance id is read once at construction, defaulting to "NOT SET".
 */
package si.quasara.androidpos.task;

import android.content.SharedPreferences;

import java.util.UUID;

import si.quasara.androidpos.PosApplication;

public class ServiceRequestIdManager {

    private static final char DEVICE_UUID_DELIMITER = '/';
    private static final String SERVICE_INSTANCE_ID_KEY = "AdvantikServiceInstanceIdKey";
    private static ServiceRequestIdManager instance;
    private SharedPreferences preferences;
    private String serviceInstanceId = "NOT SET";

    private ServiceRequestIdManager(SharedPreferences preferences) {
        this.preferences = preferences;
        this.serviceInstanceId = preferences.getString(SERVICE_INSTANCE_ID_KEY, "NOT SET");
    }

    /**
     * Only the first call's preferences are used; later calls return the existing instance and
     * ignore the argument.
     */
    public static ServiceRequestIdManager getInstance(SharedPreferences preferences) {
        if (instance == null) {
            instance = new ServiceRequestIdManager(preferences);
        }

        return instance;
    }

    /**
     * Joins the device UUID and a fresh random UUID with '/', so ids from one device share a
     * prefix and differ in the random part.
     */
    public String getNewId() {
        String deviceUuid = PosApplication.getInstance().getDeviceUuid();
        UUID requestUuid = UUID.randomUUID();

        return deviceUuid + DEVICE_UUID_DELIMITER + requestUuid.toString();
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    /**
     * Updates the value in memory first, then commit() writes it synchronously on the calling
     * thread; the commit result is ignored.
     */
    public void setServiceInstanceId(String serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
        preferences
                .edit()
                .putString(SERVICE_INSTANCE_ID_KEY, serviceInstanceId)
                .commit();
    }

}
