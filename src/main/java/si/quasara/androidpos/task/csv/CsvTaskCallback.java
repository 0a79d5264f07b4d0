/*
 * Receives a finished CsvTask's response: success when it has no error, and failure otherwise.
 */
package si.quasara.androidpos.task.csv;

public interface CsvTaskCallback {

	public void onTaskComplete(CsvResponse result);

	public void onTaskFailed(CsvResponse result);

}
