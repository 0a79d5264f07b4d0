/*
 * Enumerates identity document kinds, including an UNKNOWN value.
 */
package si.quasara.androidpos.scaners.data;

public enum IdDocumentType {

    ID_CARD,
    PASSPORT,
    DRIVING_LICENCE,
    VISA,
    GREEN_CARD,
    UNKNOWN
  }
