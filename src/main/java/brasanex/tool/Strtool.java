/*
 * Formats a date as year-month-day and 24-hour time, creating a new formatter on each call because
 * SimpleDateFormat is not thread-safe.
 */
package brasanex.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Strtool {

	public static String getString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
