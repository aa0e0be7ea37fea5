package com.google.android.gms.ads;

/**
 * A plain stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves. A
 * request carries nothing: the stand-in AdView serves no ads.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
