/*
 * Keeps one static device name, empty until setName replaces it.
 */
package si.quasara.androidpos;

public class DeviceDataProvider {

	private static String name = "";
	
	public static void setName(String name) {
		DeviceDataProvider.name = name;
	}
	
	public static String getName() {
		return name;
	}
}
