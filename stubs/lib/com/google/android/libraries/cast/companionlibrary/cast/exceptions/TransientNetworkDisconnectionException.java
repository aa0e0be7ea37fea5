package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * A plain stand-in for the Cast Companion Library's TransientNetworkDisconnectionException, which no registry here serves.
 */
@SuppressWarnings("serial")
public class TransientNetworkDisconnectionException extends Exception {

	public TransientNetworkDisconnectionException() {
	}
}
