package si.quasara.android.commons.system.reporting;

/**
 * The kind of workstation a report comes from; sent by its constant name.
 */
public enum WorkstationType {
    ADVANTIK_ANDROID
}
