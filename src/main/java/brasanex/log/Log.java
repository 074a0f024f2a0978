/*
 * Wraps a java.util.logging Logger; Log objects with the same name share one underlying logger.
 */
package brasanex.log;

import java.util.logging.Logger;

public class Log {

	private Logger logger;

	private Log(String name) {
		logger = Logger.getLogger(name);
	}

	public static Log getLog(String name) {
		return new Log(name);
	}

	public Logger log() {
		return logger;
	}
}
