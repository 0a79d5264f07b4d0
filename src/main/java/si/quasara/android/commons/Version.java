/*
 * Parses a "major.minor.patch" string, ignoring any dash suffix, into three ints used for
 * ordering. The full text is kept for toString, equals and hashCode. compareTo orders by major,
 * then minor, then patch, so "1.2.3-beta" and "1.2.3" compare as 0 yet are not equal.
 */
package si.quasara.android.commons;

import java.io.Serializable;

public class Version implements Comparable<Version>, Serializable {

  private int major;
  private int minor;
  private int patch;
  private String fullVersion;

  public Version(String fullVersion) {
    this.fullVersion = fullVersion;
    try {
      String versionPart = getSuffixLessVersion(fullVersion);
      String[] versionRanks = versionPart.split("\\.");
      major = Integer.parseInt(versionRanks[0]);
      minor = Integer.parseInt(versionRanks[1]);
      patch = Integer.parseInt(versionRanks[2]);
    } catch (Exception e) {
      throw new RuntimeException("Can not parse version " + this.fullVersion);
    }
  }

  private String getSuffixLessVersion(String version) {
    // Cuts at the first dash: "1.2.3-beta" and "1.2.3-rc-1" give "1.2.3".
    int dash = version.indexOf("-");
    if (dash == -1) {
      return version;
    } else {
      return version.substring(0, dash);
    }
  }

  @Override
  public String toString() {
    return fullVersion;
  }

  @Override
  public int compareTo(Version otherVersion) {
    if (major == otherVersion.major) {
      if (minor == otherVersion.minor) {
        if (patch == otherVersion.patch) {
          return 0;
        } else {
          // Returns the plain difference, e.g. 1.2.3 against 1.2.10 gives -7; callers should rely
          // only on the sign.
          return patch - otherVersion.patch;
        }
      } else {
        return minor - otherVersion.minor;
      }
    } else {
      return major - otherVersion.major;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Version version = (Version) o;

    if (major != version.major) return false;
    if (minor != version.minor) return false;
    if (patch != version.patch) return false;
    return fullVersion.equals(version.fullVersion);

  }

  @Override
  public int hashCode() {
    // Mixes the full string with the three parsed numbers, matching every field compared in
    // equals.
    int result = fullVersion.hashCode();
    result = 31 * result + major;
    result = 31 * result + minor;
    result = 31 * result + patch;
    return result;
  }
}
