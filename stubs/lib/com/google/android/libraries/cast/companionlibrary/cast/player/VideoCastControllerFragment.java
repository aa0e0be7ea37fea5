package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

/**
 * A plain stand-in for the Cast Companion Library's VideoCastControllerFragment, which no registry
 * here serves. A headless, retained fragment that drives the controller screen it sits in: it
 * shows the title of the media the screen was opened for and passes on every player state the
 * receiver reports. The screen itself loads the media.
 */
public class VideoCastControllerFragment extends Fragment implements OnVideoCastControllerListener {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VideoCastManager mCastManager;

	private final VideoCastConsumerImpl mCastConsumer = new VideoCastConsumerImpl() {
		@Override
		public void onRemoteMediaPlayerStatusUpdated() {
			updatePlayerStatus();
		}
	};

	public static VideoCastControllerFragment newInstance(Bundle extras) {
		VideoCastControllerFragment fragment = new VideoCastControllerFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mCastManager = VideoCastManager.getInstance();
		mCastManager.addVideoCastConsumer(mCastConsumer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle media = getArguments().getBundle(VideoCastManager.EXTRA_MEDIA);
		((VideoCastController) getActivity()).setTitle(media.getString(MediaMetadata.KEY_TITLE));
	}

	/** The new screen is still being built, so its player state is shown once it is up. */
	@Override
	public void onConfigurationChanged() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updatePlayerStatus();
			}
		});
	}

	@Override
	public void onDestroy() {
		mCastManager.removeVideoCastConsumer(mCastConsumer);
		super.onDestroy();
	}

	private void updatePlayerStatus() {
		VideoCastController controller = (VideoCastController) getActivity();
		if (controller != null) {
			controller.setPlaybackStatus(mCastManager.getPlaybackStatus());
		}
	}
}
