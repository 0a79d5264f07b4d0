package ua.org.pritavia.zvalidations.validations;

import ua.org.pritavia.zvalidations.Field;
import ua.org.pritavia.zvalidations.ValidationResult;

/**
 * Stand-in for the form-validation library: one rule on a field.
 */
public interface Validation {

    ValidationResult validate(Field field);
}
