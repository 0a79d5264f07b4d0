/*
 * Checks that a field's text parses as an int within the inclusive range mMin..mMax. It returns a
 * success result for the field's EditText or a failed one whose message names both bounds.
 */
package ua.org.pritavia.zvalidations.validations;

import android.content.Context;
import android.widget.EditText;

import si.quasara.android.commons.R;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

public class InRange extends BaseValidation {
	private int mMin;
	private int mMax;

	private InRange(Context context, int min, int max) {
		super(context);
		mMin = min;
		mMax = max;
	}

	public static Validation build(Context context, int min, int max) {
		return new InRange(context, min, max);
	}

	@Override
	public ValidationResult validate(Field field) {
		EditText textView = field.getTextView();
		try {
			// Integer.parseInt rejects empty text, surrounding spaces, decimals and values outside
			// int range, and each of these ends in the range failure below.
			int value = Integer.parseInt(textView.getText().toString());
			if (value >= mMin && value <= mMax) {
				return ValidationResult.buildSuccess(textView);
			}
		} catch (NumberFormatException e) {
			// not a number: reported as out of range below
		}
		return ValidationResult.buildFailed(textView, mContext.getString(R.string.zvalidations_not_in_range, mMin, mMax));
	}
}
