/*
 * Serializes a request into an XML-like envelope. It writes a `<csv ...>` opening line built from
 * the attribute map, then the CSV lines written with a comma delimiter, then a closing `</csv>`
 * line. writeRequestContent is the entry point and fixes that order, and the URL is only carried
 * for the task that sends it.
 */
package si.quasara.androidpos.task.csv;

import com.csvreader.CsvWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.XmlEscapingWriter;

public class CsvRequest extends CsvPacket {

    private String url;

    public CsvRequest(String url) {
        super();
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Each value is prepared this way: null becomes "", spaces become "_", "&" becomes "&amp;",
     * newlines become %NEWLINE% and carriage returns are dropped. No spaces may remain, because
     * CsvResponse.parseAttributes splits attributes on spaces.
     */
    private String buildAttributes() {
        StringBuilder attributeSnippet = new StringBuilder();
        for (Map.Entry<String, String> e : getAttributes().entrySet()) {
            String value = StringUtils.emptyIfNull(e.getValue());
            value = value.replaceAll(" ", "_").replaceAll("&", "&amp;")
                    .replaceAll("\\n", "%NEWLINE%").replaceAll("\\r", "");
            // Each pair is written with a leading space, so `{user: "a b"}` becomes ` user="a_b"`
            // and the root line becomes `<csv user="a_b">`.
            attributeSnippet.append(" " + e.getKey() + "=\"" + value + "\"");
        }
        return attributeSnippet.toString();
    }

    private String getRootElement() {
        return "<csv" + buildAttributes() + ">\n";
    }

    private String closeRootElement() {
        return "</csv>\n";
    }

    private void writeLines(OutputStreamWriter writer) throws IOException {
        CsvWriter csvWriter = new CsvWriter(new XmlEscapingWriter(writer), ',');

        for (CsvLine csvLine : getCsvLines()) {
            for (int i = 0; i < csvLine.length(); i++) {
                // The true flag is javacsv's preserveSpaces, which keeps leading and trailing
                // whitespace in each value, and nulls are written as empty fields.
                csvWriter.write(emptyIfNull(csvLine.get(i)), true);
            }
            csvWriter.endRecord();
        }

        // Flushing pushes the buffered CSV text into the underlying writer before
        // writeRequestContent appends `</csv>`; without it the closing tag could land before the
        // records.
        csvWriter.flush();
    }

    public String emptyIfNull(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The output is the root line, the records, then `</csv>` on its own line, which is the layout
     * CsvResponse.parseLines expects in a reply.
     */
    public void writeRequestContent(OutputStreamWriter writer) throws IOException {
        writer.write(getRootElement());
        writeLines(writer);
        writer.write(closeRootElement());
    }

}
