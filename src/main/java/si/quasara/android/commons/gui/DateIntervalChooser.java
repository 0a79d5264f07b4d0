/*
 * A from–to date picker pair, laid out as two buttons around a dash. Each button opens its own
 * separately tagged picker and stores the chosen date in its own field. When a picker opens, it is
 * bounded by the other field, so the from date cannot be chosen after the to date or the reverse.
 * getDateInterval turns the two fields into a DateInterval.
 */
package si.quasara.android.commons.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.quasara.android.commons.R;
import si.quasara.android.commons.datetime.Date;
import si.quasara.android.commons.datetime.DateInterval;

public class DateIntervalChooser extends LinearLayout {

    private Date fromDate;
    private Date toDate;

    private Button fromDateButton;
    private final Button toDateButton;

    public DateIntervalChooser(Context context, AttributeSet attrs) {
        super(context, attrs);

        fromDateButton = new Button(context);
        fromDateButton.setHint(R.string.date_interval_chooser_select_from_date);
        fromDateButton.setPadding(10, 5, 10, 5);
        fromDateButton.setOnClickListener(new DateChooserButtonListener(context) {

            @Override
            protected String getPickerTag() {
                return "fromDatePicker";
            }

            @Override
            protected void setDates(DatePickerFragment datePicker) {
                // The from picker is capped at the current to date, if any, and opens on the
                // current from date. For example, with to set to the 10th, days after the 10th
                // cannot be picked.
                if (toDate != null) {
                    datePicker.setMaxDate(toDate);
                }
                if (fromDate != null) {
                    datePicker.setDate(fromDate);
                }
            }

            @Override
            protected void handleDateSelected(Date date) {
                DateIntervalChooser.this.fromDate = date;
            }
        });

        TextView dateIntervalSeparator = new TextView(context);
        dateIntervalSeparator.setText(" - ");
        dateIntervalSeparator.setTextColor(Color.BLACK);

        toDateButton = new Button(context);
        toDateButton.setHint(R.string.date_interval_chooser_select_to_date);
        toDateButton.setPadding(10, 5, 10, 5);
        toDateButton.setOnClickListener(new DateChooserButtonListener(context) {

            @Override
            protected String getPickerTag() {
                return "toDatePicker";
            }

            @Override
            protected void setDates(DatePickerFragment datePicker) {
                // This mirrors the from picker: the lower bound is the current from date, so a to
                // date earlier than it cannot be picked.
                if (fromDate != null) {
                    datePicker.setMinDate(fromDate);
                }
                if (toDate != null) {
                    datePicker.setDate(toDate);
                }
            }

            @Override
            protected void handleDateSelected(Date date) {
                DateIntervalChooser.this.toDate = date;
            }
        });

        this.addView(fromDateButton);
        this.addView(dateIntervalSeparator);
        this.addView(toDateButton);
    }

    /**
     * Both ends null gives DateInterval.ALL. If only one end is set, the other is passed as null;
     * for example, from set and to unset gives new DateInterval(from, null).
     */
    public DateInterval getDateInterval() {
        if (fromDate == null && toDate == null) {
            return DateInterval.ALL;
        }
        return new DateInterval(fromDate, toDate);
    }
}
