package si.quasara.android.commons.gui;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import si.quasara.android.commons.datetime.Date;

/**
 * Click listener of a date button: opens a DatePickerFragment prepared by setDates, and once a
 * date is picked shows it on the button and hands it to handleDateSelected. The context must be
 * the hosting Activity.
 */
public abstract class DateChooserButtonListener implements View.OnClickListener {

    private final Context context;

    public DateChooserButtonListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(final View view) {
        DatePickerFragment datePicker = new DatePickerFragment();
        setDates(datePicker);
        datePicker.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(DateFormat.getDateFormat(context).format(date.toJavaDate()));
                }
                handleDateSelected(date);
            }
        });
        datePicker.show(((Activity) context).getFragmentManager(), getPickerTag());
    }

    /**
     * Fragment tag of the picker; differs between pickers of one screen.
     */
    protected abstract String getPickerTag();

    /**
     * Sets the picker's initial date and bounds before it opens.
     */
    protected abstract void setDates(DatePickerFragment datePicker);

    protected abstract void handleDateSelected(Date date);
}
