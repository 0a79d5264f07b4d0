/*
 * Enumerates the gender values a scanned document can carry.
 */
package si.quasara.androidpos.scaners.data;

public enum Gender {
  MALE, FEMALE, UNKNOWN;

  public static Object forSex(String sex) {
    return null;
  }
}
