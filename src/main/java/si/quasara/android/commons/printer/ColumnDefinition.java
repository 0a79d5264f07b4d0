package si.quasara.android.commons.printer;

/**
 * One column of a line printed as columns (DraftPrinter.getLineAsColumns): its width in characters
 * and its alignment. A width of 0 takes the rest of the line after the fixed-width columns.
 */
public class ColumnDefinition {

    public enum ColumnAlignment {
        LEFT,
        RIGHT
    }

    private final int width;
    private final ColumnAlignment alignment;

    public ColumnDefinition(int width, ColumnAlignment alignment) {
        this.width = width;
        this.alignment = alignment;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRightAlignment() {
        return alignment == ColumnAlignment.RIGHT;
    }
}
