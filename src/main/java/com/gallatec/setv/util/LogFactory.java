/*
 * Returns the app's log by delegating to the cybergarage LogFactory.
 */
package com.gallatec.setv.util;

import org.cybergarage.util.CommonLog;

public class LogFactory {

	public static CommonLog createLog() {
		return org.cybergarage.util.LogFactory.createLog();
	}
}
