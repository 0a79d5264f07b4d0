/*
 * Tests four input dialogs by typing into the EditText inside each AlertDialog and pressing OK,
 * then reading either the field's error or what the dialog passed to its callback. The callbacks
 * add to a list, so a list that is still empty after a submit means the input was rejected. submit
 * always works on the latest dialog, so each test shows its dialog first. Expected errors are
 * built from the same string resources with the same bounds, so they do not depend on the wording
 * of the text.
 */
package si.quasara.android.commons.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.R;
import si.quasara.android.commons.i18n.I18n;

/** P5: number and text input dialogs hand on only what passes their checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each test instance gets its own list, so values from one test never reach another.
     */
    private final List<String> edited = new ArrayList<>();

    @Test
    public void numberDialogTakesOnlyANumber() {
        // The dialog starts with an empty value.
        new EditNumberDialog("Price", "", edited::add).show(activity);

        // "12a" sets an error on the field and leaves the callback unused.
        assertEquals("Not a number", submit("12a").getError().toString());
        assertTrue(edited.isEmpty());
        // The valid number is formatted with I18n, so its decimal separator is the default
        // locale's and the dialog's parser takes it.
        submit(I18n.i18n(new BigDecimal("12.5")));
        assertEquals(List.of(I18n.i18n(new BigDecimal("12.5"))), edited);
        // An accepted value closes the dialog, while a rejected one leaves it open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textDialogAsksItsOwnCheck() {
        // The predicate alone decides: "1001" does not start with "R-" and is refused, while
        // "R-1001" passes.
        new EditTextDialog("Room", "", edited::add, text -> text.startsWith("R-")).show(activity);

        submit("1001");
        assertTrue(edited.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        submit("R-1001");
        assertEquals(List.of("R-1001"), edited);
    }

    @Test
    public void discountMustLieWithinTheUsersMaximum() {
        new DiscountDialog(activity, 0, edited::add, 10).show(activity);

        // The allowed range runs from 0 to the maximum of 10; 15 lies outside it, and 10 is
        // accepted, so the upper bound is included.
        assertEquals(activity.getString(R.string.zvalidations_not_in_range, 0, 10), submit("15").getError().toString());
        submit("10");
        assertEquals(List.of("10"), edited);
    }

    @Test
    public void wholeQuantityRefusesDecimals() {
        List<Float> amounts = new ArrayList<>();
        // The anonymous subclass records what reaches handleOk, and show(1f) opens the dialog with
        // 1 as its starting amount.
        new AmountDialog(activity, false) {
            @Override
            public void handleOk(float amount) {
                amounts.add(amount);
            }
        }.show(1f);

        EditText field = submit(I18n.i18n(new BigDecimal("1.5")));
        // With 0 fraction digits allowed, 1.5 is refused.
        assertEquals(activity.getString(R.string.zvalidations_to_many_fraction_digits, 0), field.getError().toString());
        // This second submit reuses the same dialog, which is still open, and 100000 is refused as
        // outside 0 to 99999.
        assertEquals(activity.getString(R.string.zvalidations_not_in_big_decimal_range,
                        I18n.i18n(BigDecimal.ZERO, 0), I18n.i18n(new BigDecimal(99999), 0)),
                submit("100000").getError().toString());
        submit("2");
        // "2" passes both checks and arrives as the float 2.
        assertEquals(List.of(2f), amounts);
    }

    /** Types the text into the open dialog's field and taps OK. */
    private static EditText submit(String text) {
        // submit returns the field so the caller can read its error after the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog);
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the click's posted work finish before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    private static EditText findEditText(AlertDialog dialog) {
        // Assumes the EditText is the first child of the dialog's custom view container.
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }
}
