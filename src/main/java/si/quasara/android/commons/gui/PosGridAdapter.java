package si.quasara.android.commons.gui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of a grid of GridItem buttons. The items come from fillList, called once when the grid
 * first asks for them; reload replaces them. The row id of an item is its getId. Each button shows
 * the main text in the middle and the bottom text in the bottom corner on the item's colour, and
 * is dimmed when the item is inactive.
 */
public abstract class PosGridAdapter<T extends GridItem> extends BaseAdapter {

    private static final int PADDING_DP = 4;
    private static final int BOTTOM_TEXT_SIZE_SP = 11;
    private static final int MAIN_TEXT_MAX_LINES = 3;
    private static final float INACTIVE_ALPHA = 0.4f;

    private final Context context;
    private List<T> items;

    public PosGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Supplies the items the grid starts with.
     */
    public abstract List<T> fillList();

    /**
     * Shows the given items instead of the current ones.
     */
    public void reload(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private List<T> getItems() {
        if (items == null) {
            items = fillList();
        }
        return items;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public T getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ButtonViews views;
        if (convertView != null && convertView.getTag() instanceof ButtonViews) {
            views = (ButtonViews) convertView.getTag();
        } else {
            views = createButton();
        }
        T item = getItem(position);
        int color = item.getDisplayColorRgb();
        int textColor = isDark(color) ? Color.WHITE : Color.BLACK;

        views.button.setBackground(new RoundedBackgroundDrawable(color));
        views.button.setAlpha(item.isActive() ? 1f : INACTIVE_ALPHA);
        views.mainText.setText(item.getMainText());
        views.mainText.setTextColor(textColor);
        String bottomText = item.getBottomText(context);
        views.bottomText.setText(bottomText);
        views.bottomText.setTextColor(textColor);
        views.bottomText.setVisibility(bottomText == null ? View.GONE : View.VISIBLE);
        return views.button;
    }

    private ButtonViews createButton() {
        int padding = DipHelper.getDipInPx(PADDING_DP);

        FrameLayout button = new FrameLayout(context);
        int height = DipHelper.getDipInPx(PosGridButtonSizeProviderContainer.getProvider().getPosGridButtonSize().getSizeDp());
        button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        button.setPadding(padding, padding, padding, padding);

        TextView mainText = new TextView(context);
        mainText.setGravity(Gravity.CENTER);
        mainText.setMaxLines(MAIN_TEXT_MAX_LINES);
        mainText.setEllipsize(TextUtils.TruncateAt.END);
        button.addView(mainText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView bottomText = new TextView(context);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, BOTTOM_TEXT_SIZE_SP);
        button.addView(bottomText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        ButtonViews views = new ButtonViews(button, mainText, bottomText);
        button.setTag(views);
        return views;
    }

    /**
     * Perceived brightness below the middle; such colours get white text.
     */
    private static boolean isDark(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness < 128;
    }

    private static class ButtonViews {

        private final FrameLayout button;
        private final TextView mainText;
        private final TextView bottomText;

        private ButtonViews(FrameLayout button, TextView mainText, TextView bottomText) {
            this.button = button;
            this.mainText = mainText;
            this.bottomText = bottomText;
        }
    }
}
