package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * A plain stand-in for the Cast Companion Library's CastException, which no registry here serves.
 */
@SuppressWarnings("serial")
public class CastException extends Exception {

	public CastException() {
	}
}
