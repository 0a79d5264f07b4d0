/*
 * Names of payment plugin types; each constant is an identifier only.
 */
package si.quasara.androidpos.data;

public enum PaymentPluginType {

    VALU,
    MBILLS,
    BANKART,
    GOCRYPTO,
    SIX,
    EDAVKIBON,
    ADYEN

}
