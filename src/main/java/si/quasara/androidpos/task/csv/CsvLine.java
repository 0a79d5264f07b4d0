package si.quasara.androidpos.task.csv;

/**
 * Holds one CSV row as an array of string fields; a field may be null.
 */
public class CsvLine {

    private String[] values;

    public CsvLine(String firstColumnValue) {
        values = new String[1];
        values[0] = firstColumnValue;
    }

    public CsvLine(String[] values) {
        this(values, false);
    }

    /**
     * When unescapeAmpersands is set, the values are copied and each "&amp;" is turned back into
     * "&", while null entries stay null. Otherwise the given array itself is kept, not copied.
     */
    public CsvLine(String[] values, boolean unescapeAmpersands) {
        if (unescapeAmpersands) {
            this.values = new String[values.length];
            for (int i = 0; i < values.length; i++) {

                String valueToAdd = values[i];
                if (valueToAdd != null) {
                    valueToAdd = valueToAdd.replaceAll("&amp;", "&");
                }

                this.values[i] = valueToAdd;
            }
        } else {
            this.values = values;
        }
    }

    public String get(int index) {
        return values[index];
    }

    public int length() {
        return values.length;
    }

}
