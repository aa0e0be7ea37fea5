/*
 * Every createLog call returns one shared CommonLog, built when the class loads.
 */
package org.cybergarage.util;

public class LogFactory {

	private static final CommonLog log = new CommonLog();

	public static CommonLog createLog() {
		return log;
	}
}
