package ua.org.pritavia.zvalidations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the form-validation library: checks every field and shows each failure as the
 * field's error.
 */
public class Form {

    private final Context context;
    private final List<Field> fields = new ArrayList<>();

    public Form(Context context) {
        this.context = context;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public boolean isValid() {
        boolean valid = true;
        for (Field field : fields) {
            ValidationResult result = field.isValid();
            if (!result.isValid()) {
                result.getTextView().setError(result.getMessage());
                valid = false;
            }
        }
        return valid;
    }
}
