/*
 * Maps error condition text to constants. get compares case-insensitively, so "notfound" gives
 * NOT_FOUND, while unknown or null text gives UNDEFINED.
 */
package si.quasara.android.commons.adyen.dto;

public enum ErrorCondition {

    CANCEL("Cancel"),
    ABORTED("Aborted"),
    REFUSAL("Refusal"),
    NOT_FOUND("NotFound"),
    IN_PROGRESS("InProgress"),
    UNDEFINED("Undefined error");

    private final String errorText;

    ErrorCondition(String errorText){
        this.errorText = errorText;
    }

    public String getText(){
        return this.errorText;
    }

    public static ErrorCondition get(String errorText){
        for(ErrorCondition value : values()){
            if(value.getText().equalsIgnoreCase(errorText)){
                return value;
            }
        }
        return UNDEFINED;
    }

}
