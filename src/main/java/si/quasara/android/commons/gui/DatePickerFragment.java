package si.quasara.android.commons.gui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import si.quasara.android.commons.datetime.Date;

/**
 * Date picker dialog. It opens on the date given by setDate, or today, and can be bounded by
 * setMinDate and setMaxDate. A picked date goes to the OnDateSelectedListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Date date;
    private Date minDate;
    private Date maxDate;
    private OnDateSelectedListener onDateSelectedListener;

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year;
        int month;
        int dayOfMonth;
        if (date != null) {
            year = date.getYear();
            // The picker counts months from 0, Date from 1.
            month = date.getMonth() - 1;
            dayOfMonth = date.getDay();
        } else {
            Calendar today = Calendar.getInstance();
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH);
            dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, dayOfMonth);
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.toJavaDate().getTime());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.toJavaDate().getTime());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A listener set before the framework recreated the fragment is lost; the pick is then
        // dropped.
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(new Date(year, month + 1, dayOfMonth));
        }
    }

    public static interface OnDateSelectedListener {

        void onDateSelected(Date date);
    }
}
