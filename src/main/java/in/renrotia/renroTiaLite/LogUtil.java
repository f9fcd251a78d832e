/*
 * Logging helper whose debug method discards both arguments.
 */
package in.renrotia.renroTiaLite;

public class LogUtil {

	private static String DEFAULT_TAG = "renroTiaLite Logs:";

	public static void debug(String message1, String message2) {
	}
}
