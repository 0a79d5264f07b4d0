package si.quasara.android.commons.utils;

import java.text.Normalizer;
import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers for printouts, storage and search.
 */
public class StringUtils {

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmptyOrNull(text);
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * count copies of c; none for a count below one.
     */
    public static String repeatChar(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Pads with spaces on the left up to length; a longer text stays as it is.
     */
    public static String lpad(String text, int length) {
        return repeatChar(' ', length - text.length()) + text;
    }

    /**
     * Joins the values' texts with the separator: [1, 2, 3] and "," give "1,2,3".
     */
    public static String build(Collection<?> values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<?> iterator = values.iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Wraps each line of the text to at most width characters, breaking between words where it
     * can and inside a word longer than a line. A width below one leaves the text as it is.
     */
    public static String wrap(String text, int width) {
        String[] lines = splitMultiLineString(text);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(wrapSingleLine(lines[i], width));
        }
        // split drops a trailing line break; keep it
        if (text.endsWith("\n")) {
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * Wraps one line (its line breaks turned into spaces) to at most width characters per line.
     */
    public static String wrapSingleLine(String text, int width) {
        String line = toSingleLine(text);
        if (width < 1 || line.length() <= width) {
            return line;
        }
        StringBuilder builder = new StringBuilder();
        while (line.length() > width) {
            int breakAt = line.lastIndexOf(' ', width);
            if (breakAt <= 0) {
                builder.append(line, 0, width).append('\n');
                line = line.substring(width);
            } else {
                builder.append(line, 0, breakAt).append('\n');
                line = line.substring(breakAt + 1);
            }
        }
        return builder.append(line).toString();
    }

    /**
     * The lines of a text split at "\n" or "\r\n"; none for null.
     */
    public static String[] splitMultiLineString(String text) {
        if (text == null) {
            return new String[0];
        }
        return text.split("\r?\n");
    }

    /**
     * Line breaks become single spaces; null stays null.
     */
    public static String toSingleLine(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\r?\n", " ");
    }

    /**
     * Drops the diacritics: "Čšžćđ" gives "Cszcd".
     */
    public static String removeCarons(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "");
    }

    public static String removeSpaces(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }

    /**
     * The digits of the text in order; null stays null.
     */
    public static String extractDigits(String text) {
        return text == null ? null : text.replaceAll("\\D", "");
    }
}
