package si.quasara.android.commons.printer;

import si.quasara.android.commons.task.TaskHandler;

/**
 * A printer of one kind of print. print may return before the printer is done; the outcome of the
 * job is reported through the handler (sendOkMessage or sendErrorMessage), and a failure to start
 * the job is thrown as PrintingException.
 */
public interface Printer<T extends Print> {

    void print(T print, TaskHandler taskHandler) throws PrintingException;
}
