/*
 * Renders order lines in a list: a deleted line gets an empty placeholder layout, while any other
 * line gets a row with product name, quantity, comment, total and discount. When courses are
 * enabled, a course header appears above the first line of each course. Each row built for a line
 * is cached by position in views, so getView(int) can hand it back later without rebuilding.
 * Subclasses supply getOrder, which the course header check needs, and may override
 * getTopBottomPadding and isCompactedView to pad the product name and to hide the comment, amount
 * and course header.
 */
package si.quasara.androidpos.activity.order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.data.Discount;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.Settings;

public abstract class OrderLineArrayAdapter extends ArrayAdapter<OrderLine> {

    Integer course = null;
    /**
     * Rows built by getLineView, keyed by list position; a position gets an entry only when a
     * non-deleted line was drawn there.
     */
    Map<Integer, View> views = new HashMap<Integer, View>();
    private final Settings settings;
    private final CourseHelper courseHelper;

    public OrderLineArrayAdapter(Context context, int resource,
                                 int textViewResourceId, List<OrderLine> objects) {
        super(context, resource, textViewResourceId, objects);

        // Settings are fetched once here and then used for every course header decision.
        settings = PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings();
        this.courseHelper = new CourseHelper();
    }

    /**
     * Returns the row cached for this position without building one, or null if none was built
     * yet.
     */
    public View getView(int position) {
        return views.get(position);
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderLine orderLine = getItem(position);
        View customView;
        // Deleted lines ignore convertView and get a freshly inflated empty layout each time.
        if (orderLine.isDeleted()) {
            customView = getDeletedLineView();
        } else {
            customView = getLineView(position, convertView, orderLine);
        }

        return customView;
    }

    private View getLineView(int position, View convertView, OrderLine orderLine) {
        View rowView = inflateLayoutIfNecessary(convertView);

        RelativeLayout mainLayout = rowView
                .findViewById(R.id.order_line_row_main_layout);

        // Rows are white only in portrait with the black-and-white theme; landscape or any other
        // theme gets a transparent background.
        if (PosApplication.getInstance().isLandscapeMode() || !PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
            mainLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mainLayout.setBackgroundColor(Color.WHITE);
        }

        TextView courseView = rowView.findViewById(R.id.course);
        // The header is shown only in the full view with courses on, and only on the line that
        // courseHelper reports as first in its course within getOrder().
        if (!isCompactedView() && settings.isUsingCourses() && courseHelper.isFirstLineInCourse(orderLine, getOrder())) {
            this.course = orderLine.getCourse();
            courseView.setVisibility(View.VISIBLE);
            courseView.setText("Hod: " + courseHelper.getCourseName(orderLine.getCourse()));
        } else {
            courseView.setVisibility(View.GONE);
        }

        TextView productName = rowView
                .findViewById(R.id.product_name);

        productName.setText(orderLine.getProduct().getName());
        productName.setTextSize(PosApplication.getInstance()
                .getProductNameTextSize().getFontSize());
        // Top and bottom padding come from the overridable hook, which is 0 here.
        productName.setPadding(0, getTopBottomPadding(), 0,
                getTopBottomPadding());

        TextView quantity = rowView.findViewById(R.id.quantity);
        quantity.setText(orderLine.getQuantityString());
        quantity.setTextSize(PosApplication.getInstance()
                .getProductNameTextSize().getFontSize());

        TextView comment = rowView.findViewById(R.id.comment);
        // A null or empty comment hides the comment view, so a recycled row does not keep an older
        // comment visible.
        if (orderLine.getComment() == null || orderLine.getComment().length() == 0) {
            comment.setVisibility(View.GONE);
        } else {
            comment.setText(orderLine.getComment());
            comment.setVisibility(View.VISIBLE);
        }

        TextView orderLineAmount = rowView.findViewById(R.id.order_line_amount);
        orderLineAmount.setText(orderLine.getTotal().toString());

        final Discount discount = orderLine.getDiscount();
        TextView orderLineDiscount = rowView.findViewById(R.id.discount);
        // A discount is shown only when present and set, as "- " followed by its percentage.
        if (discount != null && discount.isSet()) {
            orderLineDiscount.setVisibility(View.VISIBLE);
            orderLineDiscount.setText("- " + discount.getPercentage().toString());
        } else {
            orderLineDiscount.setVisibility(View.GONE);
        }

        // The compact view hides comment and amount after they were filled; the course header was
        // already hidden by the check above.
        if (isCompactedView()) {
            comment.setVisibility(View.GONE);
            orderLineAmount.setVisibility(View.GONE);
        }

        views.put(position, rowView);
        return rowView;
    }
    private View inflateLayoutIfNecessary(View convertView) {
        View rowView = convertView;
        // A recycled view is reused only if it contains the row's main layout; any other view,
        // such as a placeholder, is replaced by a fresh row.
        if (!canReuseConvertView(convertView)) {
            // re-inflate if we can't re-use
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.order_line_row, null);
        }
        return rowView;
    }

    private boolean canReuseConvertView(View convertView) {
        return convertView != null && convertView.findViewById(R.id.order_line_row_main_layout) != null;
    }

    private View getDeletedLineView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.null_item, null);
    }

    protected int getTopBottomPadding() {
        return 0;
    }

    protected boolean isCompactedView() {
        return false;
    }


    /**
     * Order whose lines this adapter shows, used to find the first line of each course.
     */
    public abstract Order getOrder();
}
