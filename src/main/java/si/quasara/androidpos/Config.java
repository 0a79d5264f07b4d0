package si.quasara.androidpos;

/**
 * Global application config constants.
 * 
 */
public class Config {

	/**
	 * Base URL for web service calls, over plain HTTP on port 7777.
	 */
	public static final String QUASARA_WEB_SERVICE_URL = "http://203.0.113.87:7777/android";
}
