package ua.org.pritavia.zvalidations;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ua.org.pritavia.zvalidations.validations.Validation;

/**
 * Stand-in for the form-validation library: one text field and the rules it must pass.
 */
public class Field {

    private final EditText textView;
    private final List<Validation> validations = new ArrayList<>();

    private Field(EditText textView) {
        this.textView = textView;
    }

    public static Field using(EditText textView) {
        return new Field(textView);
    }

    public Field validate(Validation validation) {
        validations.add(validation);
        return this;
    }

    public EditText getTextView() {
        return textView;
    }

    /**
     * Runs the rules in order and stops at the first that fails.
     */
    public ValidationResult isValid() {
        for (Validation validation : validations) {
            ValidationResult result = validation.validate(this);
            if (!result.isValid()) {
                return result;
            }
        }
        return ValidationResult.buildSuccess(textView);
    }
}
