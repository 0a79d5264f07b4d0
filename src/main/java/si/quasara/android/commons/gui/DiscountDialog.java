package si.quasara.android.commons.gui;

import android.content.Context;
import android.widget.EditText;

import si.quasara.android.commons.R;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.InRange;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

/**
 * Asks for a discount percentage: a whole number from 0 to maxDiscount. The current discount is
 * prefilled and selected; the callback gets the accepted text.
 */
public class DiscountDialog extends EditNumberDialog {

    private final int maxDiscount;

    public DiscountDialog(Context context, int discount, EditorCallback callback, int maxDiscount) {
        super(context.getString(R.string.enter_discount), String.valueOf(discount), callback);
        this.maxDiscount = maxDiscount;
    }

    @Override
    EditText getEditText(Context context) {
        EditText editText = super.getEditText(context);
        // Replaces the plain number check with the range check.
        Form form = new Form(context);
        form.addField(Field.using(editText).validate(NotEmpty.build(context)));
        form.addField(Field.using(editText).validate(InRange.build(context, 0, maxDiscount)));
        setValidations(form);
        return editText;
    }

    @Override
    protected boolean selectAllOnInit() {
        return true;
    }
}
