/*
 * A log record fixed at WARNING level that carries only the message.
 */
package brasanex.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class SantRecord extends LogRecord {

	public SantRecord(String message) {
		super(Level.WARNING, message);
	}
}
