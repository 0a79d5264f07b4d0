/*
 * Uses DateChooser and DateIntervalChooser the way a user would: clicking a button, letting the
 * main looper run until the DatePickerDialog shows, setting a date and pressing the positive
 * button. open and pick wrap these steps and take the dialog from ShadowDialog.getLatestDialog, so
 * they act on the picker that was shown last. Date counts months from 1 while DatePickerDialog
 * counts from 0, which is why pick subtracts one and March reads back as month 2.
 */
package si.quasara.android.commons.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import si.quasara.android.commons.datetime.Date;
import si.quasara.android.commons.datetime.DateInterval;

/** P6: date buttons open a picker, show the picked date and hand it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateChoosersTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a new activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dateChooserKeepsThePickedDate() {
        DateChooser chooser = new DateChooser(activity, null);
        activity.setContentView(chooser);
        // The chooser holds no date until one is picked.
        assertNull(chooser.getDate());

        Button button = (Button) chooser.getChildAt(0);
        DatePickerDialog picker = open(button);
        pick(picker, new Date(2026, 3, 5));

        assertEquals(new Date(2026, 3, 5), chooser.getDate());
        // The button shows the picked date in the short date format of the activity's locale.
        assertEquals(DateFormat.getDateFormat(activity).format(new Date(2026, 3, 5).toJavaDate()), button.getText().toString());
        // Opening the picker again starts it at the picked date, and index 2 is March.
        assertEquals(2, open(button).getDatePicker().getMonth());
    }

    @Test
    public void intervalEndsBoundEachOther() {
        DateIntervalChooser chooser = new DateIntervalChooser(activity, null);
        activity.setContentView(chooser);
        // An interval with neither end picked is the shared DateInterval.ALL instance itself.
        assertSame(DateInterval.ALL, chooser.getDateInterval());
        Button from = (Button) chooser.getChildAt(0);
        // The buttons are children 0 and 2, and the child between them is not used here.
        Button to = (Button) chooser.getChildAt(2);

        pick(open(from), new Date(2026, 3, 5));
        DatePickerDialog toPicker = open(to);
        // Once "from" is picked, the "to" picker cannot go earlier than it; the limit is compared
        // in epoch milliseconds.
        assertEquals(new Date(2026, 3, 5).toJavaDate().getTime(), toPicker.getDatePicker().getMinDate());
        pick(toPicker, new Date(2026, 3, 10));
        // In the same way, the picked "to" date becomes the latest date the "from" picker allows.
        assertEquals(new Date(2026, 3, 10).toJavaDate().getTime(), open(from).getDatePicker().getMaxDate());

        DateInterval interval = chooser.getDateInterval();
        assertEquals(new Date(2026, 3, 5), interval.getFromDate());
        assertEquals(new Date(2026, 3, 10), interval.getToDate());
    }

    private static DatePickerDialog open(Button button) {
        button.performClick();
        // The click posts its work to the main looper, and idle() runs it so the dialog exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(DatePickerDialog picker, Date date) {
        // DatePickerDialog months start at 0, so 5 April 2026 is set as (2026, 3, 5).
        picker.updateDate(date.getYear(), date.getMonth() - 1, date.getDay());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
