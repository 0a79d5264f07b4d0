package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.EditText;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

/**
 * Stand-in for the form-validation library: the field must hold some non-blank text.
 */
public class NotEmpty extends BaseValidation {

    private NotEmpty(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new NotEmpty(context);
    }

    @Override
    public ValidationResult validate(Field field) {
        EditText textView = field.getTextView();
        if (textView.getText().toString().trim().length() == 0) {
            return ValidationResult.buildFailed(textView, "Field must not be empty");
        }
        return ValidationResult.buildSuccess(textView);
    }
}
