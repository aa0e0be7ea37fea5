package com.google.android.gms.cast;

/**
 * A plain stand-in for Google Play services' ApplicationMetadata (cast), which no registry here
 * serves. The app only passes it along, so it holds nothing.
 */
public class ApplicationMetadata {
}
