package at.allaza.util;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A logger for tests that adds each message it gets to a list. */
public final class LogLines {

	private LogLines() {
	}

	public static Logger into(List<String> lines) {
		// An anonymous logger keeps separate tests from sharing each other's handlers.
		Logger logger = Logger.getAnonymousLogger();
		// Messages go only into the list and are not passed to parent handlers.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { lines.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
		return logger;
	}
}
