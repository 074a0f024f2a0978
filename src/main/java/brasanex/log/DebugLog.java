/*
 * Returns a new SantPrinter on every call; printers are neither cached nor shared.
 */
package brasanex.log;

public class DebugLog {

	public static SantPrinter getOut(String name) {
		return new SantPrinter(name);
	}
}
