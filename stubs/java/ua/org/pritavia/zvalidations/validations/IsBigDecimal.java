package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

/**
 * Stand-in for the form-validation library: the whole text must be a decimal number in the
 * default locale's format.
 */
public class IsBigDecimal extends BaseValidation {

    private IsBigDecimal(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsBigDecimal(context);
    }

    @Override
    public ValidationResult validate(Field field) {
        EditText textView = field.getTextView();
        String text = textView.getText().toString().trim();
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
        format.setParseBigDecimal(true);
        ParsePosition position = new ParsePosition(0);
        if (text.length() == 0 || format.parse(text, position) == null || position.getIndex() != text.length()) {
            return ValidationResult.buildFailed(textView, "Not a number");
        }
        return ValidationResult.buildSuccess(textView);
    }
}
