/*
 * Builds a random string of the given length from letters and digits, fixed at construction.
 */
package si.quasara.android.commons;

public class RandomString {

  private final String value;

  private static final String ALPHA_NUMERIC_STRING =
          "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";

  public RandomString(int length) {
    StringBuilder builder = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      // Math.random() is in [0,1), so the index stays within 0 to 61 of the 62 characters.
      builder.append(ALPHA_NUMERIC_STRING.charAt((int) (ALPHA_NUMERIC_STRING.length() * Math.random())));
    }
    value = builder.toString();
  }

  public String getValue() {
    return value;
  }
}
