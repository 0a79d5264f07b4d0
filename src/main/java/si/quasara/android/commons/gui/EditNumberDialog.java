/*
 * A text-entry dialog whose field accepts only a non-empty decimal number. The constructors turn a
 * starting value into text and pass it up the EditTextDialog chain. getEditText, called while the
 * dialog is built, swaps in a number field and registers form validations, and submit checks them
 * before the callback fires.
 */
package si.quasara.android.commons.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import java.math.BigDecimal;

import si.quasara.android.commons.R;
import si.quasara.android.commons.i18n.I18n;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.Form;
import ua.org.pritavia.zvalidations.validations.IsBigDecimal;
import ua.org.pritavia.zvalidations.validations.NotEmpty;

/**
 * Number editor dialog.
 *
 */
public class EditNumberDialog extends EditTextDialog {

    public EditNumberDialog(String title, BigDecimal amount, EditorCallback callback) {
        this(title, I18n.i18n(amount), callback, null);
    }

    public EditNumberDialog(String title, Integer number, EditorCallback callback) {
        this(title, String.valueOf(number), callback, null);
    }

    public EditNumberDialog(String title, String message, EditorCallback callback) {
        super(title, message, callback, null);
    }

    public EditNumberDialog(String title, String message, EditorCallback callback, InputValidation inputValidation) {
        super(title, message, callback, inputValidation);
    }

    /**
     * Here message becomes the content above the field, and the hint argument becomes the field's
     * starting text.
     */
    public EditNumberDialog(String title, String message, String hint, EditorCallback callback) {
        super(title, message, hint, callback);
    }

    @Override
    EditText getEditText(Context context) {

        EditText editText = (EditText) LayoutInflater.from(context).inflate(R.layout.number_edit_text, null);

        // Both validators are attached to the same field, so submit passes only when the text is
        // non-empty and parses as a BigDecimal. A fresh form replaces the previous one each time
        // the dialog is built.
        Form form = new Form(context);
        form.addField(Field.using(editText).validate(NotEmpty.build(context)));
        form.addField(Field.using(editText).validate(IsBigDecimal.build(context)));

        setValidations(form);

        return editText;
    }


}
