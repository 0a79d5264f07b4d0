/*
 * Application singleton that, at start-up, loads the default SharedPreferences, restores the
 * signed-in user, applies locale and display metrics, registers grid button sizing, ensures a
 * device UUID and starts workstation reporting. Its getters read single keys from the preferences
 * field, so they only work after onCreate has run. The signed-in user lives both in memory and as
 * JSON under one preference key, and setSignedInUser keeps the two in step. Printer and settings
 * checks that depend on server data go through the TransientStorageManager and report false until
 * entities have been loaded.
 */
package si.quasara.androidpos;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.google.gson.Gson;
import com.microblink.MicroblinkSDK;
import com.microblink.intent.IntentDataTransferMode;

import java.util.Date;
import java.util.UUID;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.gui.DipHelper;
import si.quasara.android.commons.gui.PosGridButtonSizeProvider;
import si.quasara.android.commons.gui.PosGridButtonSizeProviderContainer;
import si.quasara.android.commons.json.GsonFactory;
import si.quasara.android.commons.preference.GridButtonSize;
import si.quasara.android.commons.preference.printer.PrinterConnectionType;
import si.quasara.android.commons.system.reporting.WorkstationDataReportManager;
import si.quasara.android.commons.utils.LocaleUtils;
import si.quasara.androidpos.activity.preferences.ProductNameTextSize;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.system.reporting.WorkstationDataReporterImpl;

public class PosApplication extends MultiDexApplication implements Configuration.Provider {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static PosApplication singleton;
    private static final boolean IS_MICROPOS_BRANDING = false;


    public static PosApplication getInstance() {
        return singleton;
    }

    private SharedPreferences preferences;
    private User signedInUser;

    private static final String SIGNED_IN_USER_PREFERENCE_KEY = "AndroidPosSignedInUser";

    /**
     * Lowest accepted service version; LoadEntitiesActivity stops loading with an upgrade message
     * when the reported version is below this.
     */
    public final static Integer REQUIRED_ADVANTIK_SERVICE_VERSION = 72;
    /**
     * Both values are fixed when the class is initialised, once per process, so they identify and
     * date this run of the app.
     */
    public static String RUNTIME_INSTANCE_ID = UUID.randomUUID().toString();
    public static Date START_TIME = new Date();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance is non-null for the rest of start-up and for all later
        // callers.
        singleton = this;

        // Must come before initSignedInUser and the UUID check, which both read this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(singleton.getApplicationContext());

        initSignedInUser();

        // Also re-applied in onConfigurationChanged, so a configuration change does not leave the
        // system locale in place.
        LocaleUtils.changeLocale(getBaseContext(), LocaleProvider.getLocale(this));

        DipHelper.setDisplayMetrics(getResources().getDisplayMetrics());

        // The provider reads preferences on every call, so changes to button size or orientation
        // take effect without registering it again.
        PosGridButtonSizeProviderContainer.setProvider(new PosGridButtonSizeProvider() {
            @Override
            public GridButtonSize getPosGridButtonSize() {
                return getGridButtonSize();
            }

            @Override
            public int getNumberOfColumns() {
                int gridButtonLandscapeColumnsCount = 0;
                int gridButtonPortraitColumnsCount = 3;

                return isLandscapeMode() ? gridButtonLandscapeColumnsCount : gridButtonPortraitColumnsCount;
            }
        });

        // A UUID is generated only when none is stored; the getter yields an empty string for a
        // missing key. Once written, it is reused across restarts and forms the last segment of
        // the service URL.
        if (getDeviceUuid() == null || getDeviceUuid().length() == 0) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("DEVICE_UUID", UUID.randomUUID().toString());

            // apply writes to disk asynchronously but updates the in-memory values at once, so
            // later getDeviceUuid calls already see the new UUID.
            editor.apply();
        }

        DeviceHelper.setupDevicePrinterIfNecessary(this);

        startWorkstationDataReporterService();

        if (!DeviceHelper.isA762()) {
            MicroblinkSDK.setIntentDataTransferMode(IntentDataTransferMode.PERSISTED_OPTIMISED);
        }
    }

    private void initSignedInUser() {
        String encodedSignedInUser = preferences.getString(SIGNED_IN_USER_PREFERENCE_KEY, "");

        // An empty string means no user was saved or the last one logged out, because
        // setSignedInUser stores an empty string for null; signedInUser then stays null.
        if (encodedSignedInUser.length() > 0) {
            Gson gson = GsonFactory.create();
            signedInUser = gson.fromJson(encodedSignedInUser, User.class);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);

        LocaleUtils.changeLocale(getBaseContext(), LocaleProvider.getLocale(this));
    }

    public boolean isStartAddLineWhenNewOrder() {
        return preferences.getBoolean("START_ADD_LINE_WHEN_NEW_ORDER", true);
    }

    public boolean isUseBlackAndWhiteTheme() {
        return preferences.getBoolean("USE_BLACK_AND_WHITE_THEME", false);
    }

    public GridButtonSize getGridButtonSize() {
        // An empty stored value is treated like a missing one and falls back to MEDIUM; any other
        // name that is not a constant makes valueOf throw IllegalArgumentException.
        String gridButtonSize = preferences.getString("GRID_BUTTON_SIZE", GridButtonSize.MEDIUM.toString());

        if(gridButtonSize.length() == 0){
            gridButtonSize = GridButtonSize.MEDIUM.toString();
        }

        return GridButtonSize.valueOf(gridButtonSize);
    }

    public ProductNameTextSize getProductNameTextSize() {
        // Same fallback as getGridButtonSize, with NORMAL as the default.
        String productNameTextSize = preferences.getString("PRODUCT_NAME_TEXT_SIZE", ProductNameTextSize.NORMAL.toString());

        if(productNameTextSize.length() == 0){
            productNameTextSize = ProductNameTextSize.NORMAL.toString();
        }

        return ProductNameTextSize.valueOf(productNameTextSize);
    }

    public int getDesiredOrientation() {
        return isLandscapeMode() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean isSingleGridViewServicePointSelection() {
        return preferences.getBoolean("USE_SINGLE_GRID_VIEW_SERVICE_POINT_SELECTION", false);
    }

    public boolean isLandscapeMode() {
        return preferences.getBoolean("LANDSCAPE_MODE", false);
    }

    public boolean isAddNewLineOnSwipeRight() {
        return preferences.getBoolean("AND_NEW_LINE_ON_SWIPE_RIGHT", true);
    }

    public boolean isCommentEditModeDefault() {
        return preferences.getBoolean("COMMENTS_EDIT_MODE_IS_DEFAULT", false);
    }

    public boolean isHideCatalogBackButton() {
        return preferences.getBoolean("HIDE_CATALOG_BACK_BUTTON", true);
    }

    public boolean isUseCatalogHierarchy() {
        return preferences.getBoolean("USE_CATALOG_HIERARCHY", false);
    }

    public String getDeviceUuid() {
        return preferences.getString("DEVICE_UUID", "");
    }

    public String getPrinterName() {
        return preferences.getString("PRINTER_NAME", "");
    }

    /**
     * Returns false until LoadEntitiesActivity has finished successfully, because Settings come
     * from the loaded entities.
     */
    public boolean isRemotePrinterInUse() {
        boolean sync = getTransientStorageManager().isEntitiesLoaded();

        if (!sync) {
            return false;
        }

        return getSettings().isRemotePrinterSet();
    }

    public boolean isPrinterInUse() {
        return preferences.getBoolean("PRINTER_IN_USE", true);
    }

    /**
     * True only when the local printer is switched off and the loaded settings name a remote
     * printer.
     */
    public boolean shouldPrintRemotePrinter(){
        return !isPrinterInUse() && isRemotePrinterInUse();
    }

    public boolean isBtPrinterInUse(){
        // Requires the local printer to be enabled and the stored connection type to equal the BT
        // constant's name; an unset type never matches.
        return isPrinterInUse() && preferences.getString("PRINTER_CONNECTION_TYPE", "").equals(PrinterConnectionType.BT.name());
    }

    public boolean isPrintInternalDocument() {
        boolean sync = getTransientStorageManager().isEntitiesLoaded();

        if (!sync) {
            return false;
        }

        return getSettings().isPrintInternalDocument();
    }

    public String getAdvantikServiceIp() {
        return preferences.getString("ADVANTIK_SERVICE_IP", "");
    }

    private String getAdvantikServicePort() {
        return preferences.getString("ADVANTIK_SERVICE_PORT", "7777");
    }

    public boolean isUserSigned() {
        return signedInUser != null;
    }

    public User getSignedInUser() {
        return signedInUser;
    }

    /**
     * Updates the field and the stored JSON together; null clears both, storing an empty string
     * that initSignedInUser later reads as no user.
     */
    public void setSignedInUser(User signedInUser) {
        this.signedInUser = signedInUser;

        String encodedUser = "";

        if (signedInUser != null) {
            Gson gson = GsonFactory.create();
            encodedUser = gson.toJson(signedInUser);
        }

        preferences.edit()
                .putString(SIGNED_IN_USER_PREFERENCE_KEY, encodedUser)
                .apply();
    }

    public TransientStorageManager getTransientStorageManager() {
        return TransientStorageManager.getInstance(getApplicationContext());
    }

    public String getAdvantikServiceUrl() {

        return "http://" + getAdvantikServiceIp() + ":" + getAdvantikServicePort() + "/" + "android" + "/" + getDeviceUuid();
    }

    public Settings getSettings() {
        return getTransientStorageManager().getSettingsEntityManager().getSettings();
    }

    public void logoutSignedInUser() {
        setSignedInUser(null);
    }

    public static String getApplicationVersion() {
        return "";
    }

    /**
     * Starting and stopping both pass the same name string to the manager.
     */
    public void startWorkstationDataReporterService() {
        WorkstationDataReportManager workstationDataReportManager = new WorkstationDataReportManager(this);
        workstationDataReportManager.startReporting(WorkstationDataReporterImpl.class, "AdvantikPosWorkstationDataReporter");
    }

    public void stopWorkstationDataReporterService() {
        WorkstationDataReportManager workstationDataReportManager = new WorkstationDataReportManager(this);
        workstationDataReportManager.stopReporting("AdvantikPosWorkstationDataReporter");
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

    public static boolean isMicroposBranding() {
        return IS_MICROPOS_BRANDING;
    }
}
