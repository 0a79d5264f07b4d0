/*
 * Holds the state shared by requests and responses: a map of root-element attributes and an
 * ordered list of CSV lines. Both start empty, and the getters hand out the live collections, so
 * callers fill them in place.
 */
package si.quasara.androidpos.task.csv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CsvPacket {

    Map<String, String> attributes;
    private List<CsvLine> csvLines;

    public CsvPacket() {
        this.attributes = new HashMap<String, String>();
        this.csvLines = new ArrayList<CsvLine>();
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<CsvLine> getCsvLines() {
        return csvLines;
    }

    /**
     * A packet counts as empty only when it has no attributes and no lines.
     */
    public boolean isEmpty() {
        return attributes.isEmpty() && csvLines.isEmpty();
    }

}
