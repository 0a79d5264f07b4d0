/*
 * A layout holding a single button that opens a date picker and remembers the picked date. The
 * button listener asks this class for a picker tag, lets it preset the picker, and hands back the
 * chosen date, which getDate then returns.
 */
package si.quasara.android.commons.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import si.quasara.android.commons.R;
import si.quasara.android.commons.datetime.Date;

public class DateChooser extends LinearLayout {

    private Button dateButton;
    private Date date;

    public DateChooser(Context context, AttributeSet attrs) {
        super(context, attrs);

        dateButton = new Button(context);
        dateButton.setHint(R.string.date_chooser_select_from_date);
        dateButton.setPadding(10, 5, 10, 5);
        dateButton.setOnClickListener(new DateChooserButtonListener(context) {

            @Override
            protected String getPickerTag() {
                return "datePicker";
            }

            @Override
            protected void setDates(DatePickerFragment datePicker) {
                // Before any selection the date is null, so the picker opens on its own default;
                // after a selection it reopens on the last chosen date.
                if (date != null) {
                    datePicker.setDate(date);
                }
            }

            @Override
            protected void handleDateSelected(Date date) {
                DateChooser.this.date = date;
            }
        });

        this.addView(dateButton);
    }

    public Date getDate() {
        return date;
    }
}
