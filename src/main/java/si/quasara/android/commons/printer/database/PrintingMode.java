package si.quasara.android.commons.printer.database;

/**
 * How a printer model is driven. Every model here prints drafts: text and ESC/POS commands.
 */
public enum PrintingMode {
    DRAFT_ESCPOS
}
