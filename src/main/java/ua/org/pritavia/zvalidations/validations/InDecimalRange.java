/*
 * Checks that a field's text parses to a decimal with at most maxFractionDigits fraction digits
 * and lies within the inclusive range mMin..mMax. It returns a success result for the field's
 * EditText or a failed one carrying a localized message.
 */
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.ParseException;

import si.quasara.android.commons.R;
import si.quasara.android.commons.i18n.I18n;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

public class InDecimalRange extends BaseValidation {
	private BigDecimal mMin;
	private BigDecimal mMax;
	private int maxFractionDigits;

	private InDecimalRange(Context context, BigDecimal min, BigDecimal max, int maxFractionDigits) {
		super(context);
		mMin = min;
		mMax = max;
		this.maxFractionDigits = maxFractionDigits;
	}

	public static Validation build(Context context, BigDecimal min, BigDecimal max, int maxFractionDigits) {
		return new InDecimalRange(context, min, max, maxFractionDigits);
	}

	@Override
	public ValidationResult validate(Field field) {
		EditText textView = field.getTextView();
		try {
            BigDecimal value = I18n.parse(textView.getText().toString());
            // Trailing zeros are stripped first, so "2.50" counts as one fraction digit. A whole
            // number like "100" becomes scale -2 and never trips this check.
            if (value.stripTrailingZeros().scale() > maxFractionDigits) {
                return ValidationResult.buildFailed(textView, mContext.getString(R.string.zvalidations_to_many_fraction_digits, maxFractionDigits));
            }

            // compareTo ignores scale, so 2.5 and 2.50 compare equal, and both bounds are
            // inclusive.
            if (value.compareTo(mMin) >= 0 && value.compareTo(mMax) <= 0) {
                return ValidationResult.buildSuccess(textView);
            }
		} catch (ParseException e) {
			// Text that fails to parse gets the same range message as an out-of-range value, with
			// both bounds passed through I18n.i18n with maxFractionDigits.
			return ValidationResult.buildFailed(textView, mContext.getString(R.string.zvalidations_not_in_big_decimal_range, I18n.i18n(mMin, maxFractionDigits), I18n.i18n(mMax, maxFractionDigits)));
		}
        return ValidationResult.buildFailed(textView, mContext.getString(R.string.zvalidations_not_in_big_decimal_range, I18n.i18n(mMin, maxFractionDigits), I18n.i18n(mMax, maxFractionDigits)));
	}
}
