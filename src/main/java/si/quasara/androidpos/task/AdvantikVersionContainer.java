/*
 * Holds the last recorded Advantik version as a process-wide singleton backed by
 * SharedPreferences. The version is stored as a "major.minor.patch" string. It is parsed once when
 * the instance is created and rewritten whenever setVersion is called. The nested version type
 * compares versions field by field in major, minor, patch order.
 */
package si.quasara.androidpos.task;

import android.content.SharedPreferences;

public class AdvantikVersionContainer {

    private static final String ADVANTIK_VERSION_PREFERENCE_KEY = "AdvantikVersionKey";
    /**
     * Created by the first getInstance call; later calls ignore their preferences argument.
     */
    private static AdvantikVersionContainer instance;
    private SharedPreferences preferences;
    /**
     * Null while no version string has been stored.
     */
    private AdvantikVersion version;

    private AdvantikVersionContainer(SharedPreferences preferences) {
        this.preferences = preferences;
        String versionString = preferences.getString(ADVANTIK_VERSION_PREFERENCE_KEY, "");
        // An empty stored string means no version; a non-empty one needs three dot-separated
        // integers, or parsing throws.
        if (versionString.length() > 0) version = new AdvantikVersion(versionString);
    }

    public static AdvantikVersionContainer getInstance(SharedPreferences preferences) {
        if (instance == null) {
            instance = new AdvantikVersionContainer(preferences);
        }
        return instance;
    }

    public void setVersion(int major, int minor, int patch) {
        version = new AdvantikVersion(major, minor, patch);
        // The in-memory version is set before apply() saves asynchronously, so getVersion reflects
        // it at once.
        preferences.edit().putString(ADVANTIK_VERSION_PREFERENCE_KEY, major + "." + minor + "." + patch).apply();
    }

    public AdvantikVersion getVersion() {
        return version;
    }

    private class AdvantikVersion implements Comparable<AdvantikVersion> {

        private int major, minor, patch;

        public AdvantikVersion(String version) {
            // Splits on a literal dot, so "2.10.3" yields 2, 10 and 3.
            this(Integer.parseInt(version.split("\\.")[0]), Integer.parseInt(version.split("\\.")[1]), Integer.parseInt(version.split("\\.")[2]));
        }

        public AdvantikVersion(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        public boolean isLessThan(AdvantikVersion o) {
            return compareTo(o) < 0;
        }

        public boolean isGreaterThan(AdvantikVersion o) {
            return compareTo(o) > 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AdvantikVersion that = (AdvantikVersion) o;

            if (major != that.major) return false;
            if (minor != that.minor) return false;
            return patch == that.patch;
        }

        @Override
        public int hashCode() {
            int result = major;
            result = 29 * result + minor;
            result = 29 * result + patch;
            return result;
        }

        @Override
        public int compareTo(AdvantikVersion o) {
            // Major decides first, then minor, then patch; for 1.4.0 against 1.3.9 it returns 4 -
            // 3 = 1 without looking at patch.
            if (major == o.major) {
                if (minor == o.minor) {
                    return patch - o.patch;
                } else {
                    return minor - o.minor;
                }
            } else {
                return major - o.major;
            }
        }
    }
}
