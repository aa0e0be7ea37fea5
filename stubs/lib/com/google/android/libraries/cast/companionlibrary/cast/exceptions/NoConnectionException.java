package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * A plain stand-in for the Cast Companion Library's NoConnectionException, which no registry here serves.
 */
@SuppressWarnings("serial")
public class NoConnectionException extends Exception {

	public NoConnectionException() {
	}
}
