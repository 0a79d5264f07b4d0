/*
 * Parses a server reply whose first line is a `<csv ...>` root element carrying attributes and
 * whose later lines are CSV records ended by `</csv>`. It answers error and warning queries from
 * the parsed attributes or from a locally set exception. Callers run parseAttributes on the root
 * line and then parseLines on the whole payload. Both add to the shared packet collections, so
 * calling them twice duplicates lines and overwrites attributes.
 */
package si.quasara.androidpos.task.csv;

import com.csvreader.CsvReader;

import java.io.IOException;
import java.io.StringReader;

public class CsvResponse extends CsvPacket {

    public enum ExceptionType {
        INVALID_REQUEST_ID, INVALID_SERVICE_INSTANCE_ID, INVALID_DEVICE_ID,
        CONCURRENT_ORDER_MODIFICATION, INSUFFICIENT_STOCK
    }

    private static final String ERROR_ATTRIBUTE_KEY = "error";
    private static final String WARNING_ATTRIBUTE_KEY = "warning";
    private static final String ERROR_TYPE_ATTRIBUTE_KEY = "errorType";
    private Throwable exception;

    public void parseAttributes(String rootElement) {
        if (hasAttributes(rootElement)) {
            // Offsets 5 and length-1 cut off "<csv " and the final ">", so `<csv error="Bad_id">`
            // leaves `error="Bad_id"`.
            String attributesSnippet = rootElement.substring(5, rootElement.length() - 1);
            // Splitting on spaces works because the sender encodes spaces in values as
            // underscores.
            String[] pairs = attributesSnippet.split(" ");
            for (String attr : pairs) {
                // The limit of 2 keeps any later "=" inside the value.
                String[] keyValueSplit = attr.split("=", 2);
                String key = keyValueSplit[0];
                String value = keyValueSplit[1];
                // This drops the surrounding quotes, so `"Bad_id"` becomes `Bad_id` and then `Bad
                // id`.
                value = value.substring(1, value.length() - 1);
                // errorType stays raw because getErrorType passes it to valueOf, and constant
                // names such as INSUFFICIENT_STOCK depend on their underscores.
                if (!key.equals(ERROR_TYPE_ATTRIBUTE_KEY)) {
                    value = value.replaceAll("_", " ").replaceAll("&amp;", "&")
                            .replaceAll("%NEWLINE%", "\n");
                }

                getAttributes().put(key, value);

            }
        }
    }

    private boolean hasAttributes(String rootElement) {
        // matches must cover the whole string, so a bare `<csv>` with no space fails and adds no
        // attributes.
        return rootElement.matches("<csv .*>");
    }

    public boolean hasWarning() {
        return attributes.containsKey(WARNING_ATTRIBUTE_KEY);
    }

    public boolean hasError() {
        // An error is reported if the server sent error or errorType, or if sending failed
        // locally.
        return attributes.containsKey(ERROR_ATTRIBUTE_KEY) || isErrorTypeSet()
                || exception != null;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Skips the first line, which is the root element, and then reads records until the raw record
     * is "</csv>". A payload of one line has no records.
     */
    public void parseLines(String payload) throws IOException {
        // This drops everything up to the first newline, which is the root element.
        payload = payload.indexOf("\n") == -1 ? "" : payload.substring(payload.indexOf("\n") + 1);
        CsvReader csvReader = new CsvReader(new StringReader(payload));

        while (csvReader.readRecord()) {
            if (csvReader.getRawRecord().equals("</csv>")) {
                break;
            }
            // The true flag turns "&amp;" back into "&" in every field.
            getCsvLines().add(new CsvLine(csvReader.getValues(), true));
        }
    }

    public String getErrorMessage() {
        if (exception != null) {
            // A local exception takes priority over any server error text.
            return exception.getMessage() + " (" + exception.getClass() + ")";
        }

        if (attributes.containsKey(ERROR_ATTRIBUTE_KEY)) {
            return attributes.get(ERROR_ATTRIBUTE_KEY);
        }

        return "No error.";
    }

    public String getWarningMessage() {
        if (attributes.containsKey(WARNING_ATTRIBUTE_KEY)) {
            return attributes.get(WARNING_ATTRIBUTE_KEY);
        } else {
            return "No warning.";
        }
    }

    public boolean isErrorTypeSet() {
        return attributes.containsKey(ERROR_TYPE_ATTRIBUTE_KEY);
    }

    public ExceptionType getErrorType() {
        if (isErrorTypeSet()) {
            // valueOf throws IllegalArgumentException when the server sends a name not in
            // ExceptionType.
            return ExceptionType.valueOf(attributes.get(ERROR_TYPE_ATTRIBUTE_KEY));
        }

        return null;
    }

}
