package si.quasara.android.commons.gui;

import android.content.Context;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.ParseException;

import si.quasara.android.commons.R;
import si.quasara.android.commons.i18n.I18n;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.InDecimalRange;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

/**
 * Asks for a quantity. Whole numbers only unless the quantity is decimal, then up to three
 * fraction digits; the value must lie between 0 and MAX_AMOUNT. handleOk gets the accepted value.
 */
public abstract class AmountDialog {

    private static final BigDecimal MAX_AMOUNT = new BigDecimal(99999);
    private static final int MAX_FRACTION_DIGITS = 3;

    private final Context context;
    private final boolean decimal;

    public AmountDialog(Context context, boolean decimal) {
        this.context = context;
        this.decimal = decimal;
    }

    /**
     * Opens the dialog with the given amount prefilled and selected, so typing replaces it.
     */
    public void show(float amount) {
        // Float.toString gives the float's shortest decimal form, so 0.1f is shown as 0.1.
        String text = I18n.i18n(new BigDecimal(Float.toString(amount)));
        EditNumberDialog dialog = new EditNumberDialog(context.getString(R.string.enter_amount), text,
                new EditTextDialog.EditorCallback() {
                    @Override
                    public void textEdited(String text) {
                        try {
                            handleOk(I18n.parse(text).floatValue());
                        } catch (ParseException e) {
                            // The field checks have already parsed this text.
                            throw new IllegalArgumentException(e);
                        }
                    }
                }) {

            @Override
            EditText getEditText(Context context) {
                EditText editText = super.getEditText(context);
                Form form = new Form(context);
                form.addField(Field.using(editText).validate(NotEmpty.build(context)));
                form.addField(Field.using(editText).validate(InDecimalRange.build(context, BigDecimal.ZERO,
                        MAX_AMOUNT, decimal ? MAX_FRACTION_DIGITS : 0)));
                setValidations(form);
                return editText;
            }

            @Override
            protected boolean selectAllOnInit() {
                return true;
            }
        };
        dialog.show(context);
    }

    public abstract void handleOk(float amount);
}
