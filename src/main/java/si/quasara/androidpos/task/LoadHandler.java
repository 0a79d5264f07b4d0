package si.quasara.androidpos.task;

/**
 * Callback for code that needs to know when a load has finished; it carries no result or error.
 */
public interface LoadHandler {
	public void onLoadingFinished();
}
