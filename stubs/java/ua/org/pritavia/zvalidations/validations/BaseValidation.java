package ua.org.pritavia.zvalidations.validations;

import android.content.Context;

/**
 * Stand-in for the form-validation library: a rule that can read texts from its context.
 */
public abstract class BaseValidation implements Validation {

    protected Context mContext;

    protected BaseValidation(Context context) {
        mContext = context;
    }
}
