/*
 * Returns the last dot-separated segment of the application's class name, or "Unknown" when
 * anything fails, such as a null class name.
 */
package si.quasara.android.commons;

import android.content.Context;

public class ApplicationNameProvider {
  public static String getName(Context context)  {
    try {
      String className = context.getApplicationInfo().className;
      String[] split = className.split("\\.");
      return split[split.length - 1];
    } catch (Throwable e) {
      return "Unknown";
    }
  }
}
