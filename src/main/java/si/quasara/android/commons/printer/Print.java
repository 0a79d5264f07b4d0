package si.quasara.android.commons.printer;

/**
 * Something a {@link Printer} can print. DraftPrint is the one kind of print here.
 */
public interface Print {
}
