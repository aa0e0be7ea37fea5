/*
 * Holds the content id, stream type, content type and metadata that VideoCastManager reads when it
 * opens the controller screen; the Builder fills and returns one instance.
 */
package com.google.android.gms.cast;

import android.text.TextUtils;

/**
 * A plain stand-in for Google Play services' MediaInfo, which no registry here serves: the media
 * a receiver is asked to load.
 */
public class MediaInfo {

	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String mContentId;
	private int mStreamType;
	private String mContentType;
	private MediaMetadata mMetadata;

	private MediaInfo(String contentId) {
		mContentId = contentId;
	}

	public String getContentId() {
		return mContentId;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public String getContentType() {
		return mContentType;
	}

	public MediaMetadata getMetadata() {
		return mMetadata;
	}

	public static class Builder {

		private final MediaInfo mMediaInfo;

		public Builder(String contentId) {
			if (TextUtils.isEmpty(contentId)) {
				throw new IllegalArgumentException("Content ID cannot be empty");
			}
			mMediaInfo = new MediaInfo(contentId);
		}

		public Builder setStreamType(int streamType) {
			mMediaInfo.mStreamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			mMediaInfo.mContentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			mMediaInfo.mMetadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return mMediaInfo;
		}
	}
}
