package si.quasara.android.commons.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of PosGridAdapter buttons. Its columns follow the PosGridButtonSizeProvider: a fixed count
 * when the provider gives one, otherwise as many columns of the button size as fit.
 */
public class PosGridView extends GridView {

    private static final int SPACING_DP = 4;

    public PosGridView(Context context) {
        super(context);
        setUpColumns();
    }

    public PosGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpColumns();
    }

    public PosGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpColumns();
    }

    private void setUpColumns() {
        PosGridButtonSizeProvider provider = PosGridButtonSizeProviderContainer.getProvider();
        int numberOfColumns = provider.getNumberOfColumns();
        if (numberOfColumns > 0) {
            setNumColumns(numberOfColumns);
        } else {
            setNumColumns(AUTO_FIT);
            setColumnWidth(DipHelper.getDipInPx(provider.getPosGridButtonSize().getSizeDp()));
        }
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setHorizontalSpacing(DipHelper.getDipInPx(SPACING_DP));
        setVerticalSpacing(DipHelper.getDipInPx(SPACING_DP));
    }
}
