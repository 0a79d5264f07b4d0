/*
 * Holds whether a working hours check passed and, if not, whether to abort and what message to
 * show.
 */
package si.quasara.androidpos.task;

public class WorkingHoursValidationResult {

    /**
     * The shared success value: abortAction true and a null message.
     */
    public static final WorkingHoursValidationResult VALID = new WorkingHoursValidationResult();

    private boolean abortAction = true;
    private String message;

    private WorkingHoursValidationResult(){}

    public WorkingHoursValidationResult(boolean abortAction, String message) {
        this.abortAction = abortAction;
        this.message = message;
    }

    /**
     * Compares by value, so any result built with abortAction true and a null message also reports
     * valid.
     */
    public boolean isValid() {
        return equals(VALID);
    }

    public boolean isAbortAction() {
        return abortAction;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WorkingHoursValidationResult that = (WorkingHoursValidationResult) o;
        if ((abortAction != that.abortAction)) return false;
        return message != null ? message.equals(that.message) : that.message == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal results hash alike, e.g. VALID hashes to 31
        // * 1 + 0 = 31.
        int result = (abortAction ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

}
