package ua.org.pritavia.zvalidations;

import android.widget.TextView;

/**
 * Stand-in for the form-validation library: the outcome of one rule on one field.
 */
public class ValidationResult {

    private final TextView textView;
    private final boolean valid;
    private final String message;

    private ValidationResult(TextView textView, boolean valid, String message) {
        this.textView = textView;
        this.valid = valid;
        this.message = message;
    }

    public static ValidationResult buildSuccess(TextView textView) {
        return new ValidationResult(textView, true, null);
    }

    public static ValidationResult buildFailed(TextView textView, String message) {
        return new ValidationResult(textView, false, message);
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

    public TextView getTextView() {
        return textView;
    }
}
