/*
 * Runs the remote-control screen for a channel being cast to a Cast receiver. It shows either one
 * channel or a four-quadrant mosaic, plus channel lists that slide in and out and a center overlay
 * for volume, brightness or loading. onCreate wires the system-UI hider, the background touch
 * gestures and the cast controller fragment, then initView and initData; onResume starts playback
 * through goVideoPlayback. Channel drops from the lists pass through setCurrentChannel or
 * setChannelDrop into the shared DMTInfoManager state and then into ChromeCastControlCenter
 * stop-and-play calls. Results return through onPlayEngineCallBack,
 * onVideoCastControlCenterCallback and DMTCommandManagerUpdateHandler. protectChannelChange locks
 * channel input while a load is pending, and delayedHide hides the controls three seconds after
 * each interaction.
 */
package com.gallatec.setv;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.setv.adapter.ChannelListAdapter;
import com.gallatec.setv.adapter.FavoriteChannelListAdapter;
import com.gallatec.setv.adapter.MultiChannelListAdapter;
import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.ChannelImageManager;
import com.gallatec.setv.data.DMTDemoXMLItem;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;
import com.gallatec.setv.data.DOMParserTextXML;
import com.gallatec.setv.server.IDeviceChangeListener;
import com.gallatec.setv.server.SeTVDevice;
import com.gallatec.setv.upnp.DMSDeviceBrocastFactory;
import com.gallatec.setv.util.CommonUtil;
import com.gallatec.setv.util.LogFactory;
import com.gallatec.setv.util.SystemUiHider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastController;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerFragment;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;

/**
 * The activity is its own listener for every source it talks to: clicks, device drops, the cast
 * controller fragment (through the VideoCastController methods near the end), the three
 * channel-list touch listeners, the cast control center, and the server-message dialog.
 */
public class SeTVCastControllerActivity extends ActionBarActivity
		implements
			IDeviceChangeListener,
			View.OnClickListener,
			VideoCastController,
			ChannelListTouchListener.ChannelListTouchCallback,
			FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback,
			MultiChannelListTouchListener.MultiChannelListTouchCallback,
			VideoCastManager.IVideoCastControlCenterCallback,
			ServerMessageFragment.IServerMessageDialogDoneListener
{
	/**
	 * One static logger shared by every instance; the nested handler and the worker thread started
	 * in onVideoCastControlCenterCallback use it too.
	 */
	private final static CommonLog log = LogFactory.createLog();

	// UI
	private View mImageDrag = null;
	/**
	 * Drag image shown while a whole mosaic is dragged from the multi list; the all-channel and
	 * favorite lists share mImageDrag instead.
	 */
	private View mMultiImageDrag = null;

	/**
	 * Anonymous subclass built in onCreate: vertical scrolls on the background change volume or
	 * brightness, and taps toggle the controls.
	 */
	private SeTVCastViewTouchListner mTouchListner = null;
	/**
	 * Records which list layout ShowChannelListView made visible most recently.
	 */
	private View mChannelLayoutCur = null;
	/**
	 * Cached split point for the quadrant hit test in the three on*FindViewRegion callbacks. Zero
	 * means not yet computed, so the first hit test after layout fills it and later calls reuse
	 * it.
	 */
	private int mChannelIconCenterX = 0;
	private int mChannelIconCenterY = 0;
	/**
	 * Region last previewed during a drag move. It starts at -1 so that the first move event
	 * always counts as a change.
	 */
	private int mPrevMovePosition = -1;
	/**
	 * Used as the top margin of the custom action bar view, so the bar sits below the status bar
	 * even though the window lays out under it.
	 */
	private int mStatusBarHeight = 0;
	// Manager
	private DMTInfoManager mInfoMng = null;
	/**
	 * Application-wide managers. mCommandManager is assigned only in initData and stays null in
	 * demo mode.
	 */
	private ChannelImageManager mImageManager = null;
	private DMTCommandManager mCommandManager = null;

	/**
	 * True while a server-message dialog is open, so that a second message does not stack another
	 * dialog; onServerMessageDialogDone clears it.
	 */
	private boolean mbServerMessageDialog = false;

	// Device
	private SeTVDevice mSeTVDevice;
	/**
	 * Set only outside demo mode, by initData. The broadcast factory reports device drops to
	 * onDeviceChange while it is registered between onResume and onPause.
	 */
	private Device mDMSDevice;
	private DMSDeviceBrocastFactory mDMSBrocastFactory;

	// Banner Ad
	AdView mAdView = null;

	/////////////////////////////////////////////////////
	// Activity Lifecycle
	/////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Layout FullScreen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// The window flags are added before the content is set, so the first layout already
		// extends under the status bar. This is why the custom action bar later gets a
		// status-bar-high top margin.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setv_cast_activity);

		// The activity reads and writes this manager's public fields directly (view mode, audio
		// region, current channels), and so do other parts of the program that hold the same
		// instance.
		mInfoMng = SeTVApplication.getInstance().getInfoManager();
		mImageManager = SeTVApplication.getInstance().getChannelImageManager();
		mChromeCastControlCenter = ChromeCastControlCenter.getInstance(this);
		// Working copy of the mosaic. Drops in multi mode edit this copy while the list is shown,
		// and it is applied to mCurChannelMulti only when the controls hide.
		mCurMosaicMulti = new DMTOneChannel();
		try {
			// Remembered so onDestroy can turn automatic brightness back on, because
			// setControlBright switches the system to manual mode.
			mPreviousBrightnessMode = CommonUtil.getCurrentBrightnessMode(this);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		mStatusBarHeight = getStatusBarHeight();
		// custom action bar view placed below the status bar
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_cast_layout, null);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		lp.leftMargin = 0;
		// 30 px of right margin keeps the custom bar's content off the screen edge; the value is
		// in pixels, not dp.
		lp.rightMargin = 30;
		lp.topMargin = mStatusBarHeight;

		actionBar.setCustomView(mCustomView, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		
		// The view has not been laid out yet, so its height is normally 0 here. getActionBarHeight
		// then falls back to 64 dp on its first call.
		mActionBarHeight = mCustomView.getHeight();
		mCustomView.setOnClickListener(this);

		final View mainLayoutListView = findViewById(R.id.main_layout_listview);
		mainLayoutListView.setOnClickListener(this);

		// The background image is the main touch surface: gestures on it go to mTouchListner and
		// it is the view the system-UI hider is attached to.
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);

		// invisible fullscreen during demo mode
		if (mInfoMng.mIsDemoMode == true)
		{
			// Demo mode hides the channel lists entirely and forces the four-way mosaic.
			// setCurrentChannelDrawUI then draws the demo items into the quadrants.
			mainLayoutListView.setVisibility(View.INVISIBLE);
			mInfoMng.mViewMode = DMTInfoManager.VIEWMODE_FOUR; // multi view
		}

		mShortAnimTime = getResources().getInteger(R.integer.setv_animation_time);

		// Create an instance of SystemUiHider to manage the system UI for
		// this activity.
		
		final boolean bHasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		// A device without a hardware menu key is assumed to have on-screen navigation keys, which
		// the hider has to hide as well.
		boolean bHasVirtualKey = !bHasMenuKey;
		
		mSystemUiHider = SystemUiHider.getInstance(this, mBackgroundImage,
				HIDER_FLAGS);
		mSystemUiHider.setup();
		mSystemUiHider.setHasVirtualKeys(bHasVirtualKey);
		
		// Each time the system UI shows or hides, this listener slides the channel list with it
		// and applies any mosaic edits staged while the list was open.
		mSystemUiHider
				.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
					// Cached values.
					int nChannellistTopY = 0;
					// Cached on first use. A zero value is treated as "not yet read", so a real
					// position of 0 would be read again on every call.
					int nChannellistBottomY = 0;

					@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					@Override
					public void onVisibilityChange(boolean visible) {
						// On HONEYCOMB_MR2 and later the list is animated; on older releases it is
						// only shown or hidden.
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
						{
							if( nChannellistTopY == 0 )
								nChannellistTopY = getActionBarHeight();
							if( nChannellistBottomY == 0 )
								nChannellistBottomY = mainLayoutListView.getBottom();

							ViewPropertyAnimator objAni = mainLayoutListView.animate();
							// Shown, the list moves to just below the action bar. Hidden, it moves
							// up by three times its bottom edge; for example a bottom of 200 px
							// gives translationY -600, well off screen.
							objAni.translationY(visible?nChannellistTopY:-(nChannellistBottomY*3));
							objAni.setDuration(mShortAnimTime);
							objAni.start();
						}
						else
						{
							mainLayoutListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
						}

						// Every show restarts the three-second timer, so the controls always hide
						// again without further input.
						if (visible && AUTO_HIDE) {
							delayedHide(AUTO_HIDE_DELAY_MILLIS);
						}

						// apply the mosaic channels changed while the list was shown
						if( !visible && mCurMosaicMultiModified )
						{
							mCurMosaicMultiModified = false;
							if( !mInfoMng.mCurChannelMulti.isEqualChannels(mCurMosaicMulti) )
							{
								// State 0 is the one logged as loading; it locks channel changes
								// until a play or complete callback unlocks them.
								onPlayEngineCallBack(0);
								mInfoMng.mCurChannelMulti.copy(mCurMosaicMulti);
								try {
									mChromeCastControlCenter.stopCastMediaAndMosaicPlay();
								} catch (TransientNetworkDisconnectionException e) {
									e.printStackTrace();
								} catch (NoConnectionException e) {
									e.printStackTrace();
								} catch (CastException e) {
									e.printStackTrace();
								}
							}
							else
							{
								// Compares the region the command manager last sent audio for with
								// the region the user picked, and skips the command when they
								// already match.
								if( mCommandManager.mnMosaicAudioChannel != mInfoMng.mChannelRegion )
								{
									setCurrentAudioToServer(mInfoMng.mChannelRegion);
								}
							}
						}
					}
				});

		// Set up the user interaction to manually show or hide the system UI.
		mBackgroundImage.setOnClickListener(new View.OnClickListener() {
			// This listener does nothing itself; having one makes the view clickable. Taps are
			// really handled by mTouchListner's onClickBackground.
			@Override
			public void onClick(View view) 
			{
			}
		});
		
		mTouchListner = new SeTVCastViewTouchListner(this, mBackgroundImage)
		{
			@Override
			public boolean onScrollControl(boolean bLeft,int nOffset) {

				// A scroll on the left side drives volume and one on the right drives brightness.
				// nOffset is added to a 0..1000 progress value. The overlay is switched only when
				// it changes, so a continuous scroll does not keep re-showing it.
				if( bLeft ) // Volume
				{
					if( mCurCenterControl != CONTROL_VOLUME )
						showCenterControl(CONTROL_VOLUME,true);
					setControlVolume(nOffset);
				}
				else		// Bright
				{
					if( mCurCenterControl != CONTROL_BRIGHT )
						showCenterControl(CONTROL_BRIGHT,true);
					setControlBright(nOffset);
				}

				// Every scroll step restarts the hide timer, so the overlay stays up while the
				// finger keeps moving.
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
				return true;
			}
			
			// A tap first re-applies the audio-region highlight, then toggles the controls: show
			// them (with the center overlay cleared) when hidden, hide everything when shown. It
			// returns false, so the tap is not reported as consumed.
			@Override
			public boolean onClickBackground(float left, float top) {
				
				// Single
				if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE )
				{
					// In single mode region 0 is passed; ShowMainView then only records region 0
					// and draws nothing.
					ShowMainView(mInfoMng.mViewMode, 0);

					if( mSystemUiHider.isVisible() == false )
					{
						showCenterControl(CONTROL_ALL,false);
						mSystemUiHider.show();
					}
					else
					{
						HideAllUIControl();
					}
				}
				else // Multi
				{
					ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);

					if( mSystemUiHider.isVisible() == false )
					{
						showCenterControl(CONTROL_ALL,false);
						mSystemUiHider.show();
					}
					else
					{
						HideAllUIControl();
					}
				}
				return false;
			}
		};
		mBackgroundImage.setOnTouchListener(mTouchListner);

		final View decorView = getWindow().getDecorView();
		// When the navigation bar comes back, for example after a swipe from the edge, the hider
		// is told to show too, so its state matches what the user sees.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				if( ( visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) == 0 )
				{
					if(!mSystemUiHider.isVisible())
					{
						mSystemUiHider.show();
					}
				}
			}
		});
		
		setupActionBar();

		// Each volume key press moves the cast volume by 0.05 on its 0..1 scale.
		mVolumeIncrement = DEFAULT_VOLUME_INCREMENT;
		mCastManager = VideoCastManager.getInstance();
		// Cleared in onDestroy; until then the cast manager reports stop-and-play results to
		// onVideoCastControlCenterCallback.
		mCastManager.setVideoCastControlCenterCallback(this);

		Bundle extras = getIntent().getExtras();

		// The controller fragment is built from these extras. Without them the activity stops
		// casting and finishes, and the rest of the setup is skipped.
		if (null == extras) {
			// we need this extras, so we can build the fragment
			closeActivity();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// The fragment is found by the tag "task", so an instance kept across a configuration
			// change is reused rather than duplicated.
			mVideoCastControllerFragment = (VideoCastControllerFragment) fm
					.findFragmentByTag("task");

			// If the Fragment is non-null, then it is currently being
			// retained across a configuration change.
			if (mVideoCastControllerFragment == null) {
				// if null, start a new fragment
				mVideoCastControllerFragment = VideoCastControllerFragment
						.newInstance(extras);
				fm.beginTransaction()
						.add(mVideoCastControllerFragment, "task").commit();

				// A new fragment becomes the listener. A kept one is told about the configuration
				// change so it can push its state back through the VideoCastController methods.
				mListener = mVideoCastControllerFragment;// capable of receiving
															// callbacks
				setOnVideoCastControllerChangedListener(mListener);

			} else {
				mListener = mVideoCastControllerFragment;
				mListener.onConfigurationChanged();// we will get GUI elements
													// from the Fragment
			}
			
			try {
				// The cast volume (0.0..1.0) becomes a percent, for example 0.35 becomes 35. If
				// the read fails the overlay starts from 0.
				mPercentVolumeCur = (int)(mCastManager.getVolume() * 100.0);
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}
			try {
				// Stored as a percent; setProgressBright scales it to the 0..1000 progress range.
				mPercentBrightCur = CommonUtil.getCurrentBrightness(this);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			// initView must run first: initData attaches adapters to the list views that initView
			// looks up.
			initView();
			initData();
			
			// Look up the AdView as a resource and load a request.
		    mAdView = (AdView)this.findViewById(R.id.bannerAd);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The first hide is scheduled after creation, so the controls appear briefly and then hide
		// after three seconds.
		super.onPostCreate(savedInstanceState);

		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}

	@Override
	protected void onResume() {
		log.d("onResume() was called");

		if (!mInfoMng.mIsDemoMode) {
			// mSeTVDevice is filled in initData method
			Device dmsDevice = mSeTVDevice.getDMSSelectedDevice();

			// No selected server device means there is nothing to control, so the screen closes at
			// once. super.onResume is still called, because Android requires it on every path.
			if (dmsDevice == null) {
				finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
				super.onResume();
				return;
			}

			// Set DMTCommandManagerUpdateHandler
			mDMSBrocastFactory.registerListener(this);
			mCommandManager.setCallbackUIHandler(mDMTCommandManagerUpdateHandler);
		}

		mAdView.resume();
		
		// Draws the channel images for the current mode and highlights the stored audio region.
		setCurrentChannelDrawUI(mInfoMng.mChannelRegion);

		if ( !mInfoMng.mIsDemoMode) {
			ShowChannelListView(mInfoMng.mViewMode);
			ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);

			// The mode button's selected state mirrors the saved list choice: selected means
			// favorites, unselected means all channels.
			if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_FAV) // favoritelist
			{
				mBtnChannelMode.setSelected(true);
			} else { // channellist
				mBtnChannelMode.setSelected(false);
			}
			mSystemUiHider.show();
		} else {

			// when channel list mode is demo mode,
			// users do not push channel mode button.
			mBtnChannelMode.setEnabled(false);
		}

		// mbPausedForSystemSleep is set in onPause and cleared only in onDestroy, so playback is
		// started only on the first resume after creation, not after a return from the background.
		if( mbPausedForSystemSleep == false )
		{
			// Input is locked before the cast starts; a play callback or a failed start in
			// goVideoPlayback unlocks it.
			protectChannelChange(true);
			goVideoPlayback();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (!mInfoMng.mIsDemoMode) {
			// Demo mode never created the broadcast factory, so there is nothing to unregister.
			mDMSBrocastFactory.unRegisterListener();
		}
		mAdView.pause();
		mbPausedForSystemSleep = true;
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Destroy the AdView.
	    if (mAdView != null) mAdView.destroy();
		// The cast manager outlives this screen: its callbacks must not reach it once destroyed.
		mCastManager.setVideoCastControlCenterCallback(null);
		// The info manager is saved before the activity goes away, so changes to mode, region and
		// current channels made here are persisted.
		mInfoMng.save();

		super.onDestroy();
		
		mbPausedForSystemSleep = false;
		
		// Only a system that was in automatic mode when the screen opened is switched back to it;
		// a manual setting stays as setControlBright left it.
		if( mPreviousBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC )
			CommonUtil.setCurrentBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,this);
	}
	
	/**
	 * Does nothing when not connected. Otherwise it stops remote media only if it is playing, then
	 * always disconnects. Exceptions go to the caller, and each caller here catches and prints
	 * them.
	 */
	private void doStopCasting() throws CastException,
			TransientNetworkDisconnectionException, NoConnectionException {
		// stops the app, to ensure we don't keep receiving messages in the
		// background
		if (mCastManager.isConnected()) {
			if (mCastManager.isRemoteMediaPlaying()) {
				mCastManager.stop();
			}
			mCastManager.disconnect();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (mCastManager.isConnected()) {

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				onVolumeChange(mVolumeIncrement);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				onVolumeChange(-mVolumeIncrement);
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					// Back stops the cast and disconnects here. Whether the activity then finishes
					// depends on the default handling below, which runs only while the player
					// reports playing.
					doStopCasting();
				} catch (Exception e) {
					log.e("Failed to toggle the playback");
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}

			if (MediaStatus.PLAYER_STATE_PLAYING == mCastManager.getPlaybackStatus()) {
				handled = super.onKeyDown(keyCode, event);
			} else {
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Adjusts the cast volume relative to its current level; any failure is only logged and the
	 * local overlay is left unchanged.
	 */
	private void onVolumeChange(double volumeIncrement) {
		if (mCastManager != null) {
			try {
				mCastManager.adjustVolume(volumeIncrement);
			} catch (Exception e) {
				log.e("onVolumeChange() Failed to change volume");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, so no default menu handling happens.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			closeActivity();
			break;
	
		case R.id.btnChannelMode:
			// The list that is currently open is slid out first, while mChannelSwitch still names
			// it. Then the switch flips and the other list slides in.
			HideChannelListView();
			mBtnChannelMode.setSelected(!mBtnChannelMode.isSelected());
			if (mBtnChannelMode.isSelected()) {
				mInfoMng.mChannelSwitch = CHANNELLISTMODE_FAV;
			} else {
				mInfoMng.mChannelSwitch = CHANNELLISTMODE_ALL;
			}
			ShowChannelListView(mInfoMng.mViewMode);
			break;

		case R.id.btnChannelListLeft:
		case R.id.btnFavoriteChannelListLeft:
		case R.id.btnMultiChannelListLeft:
			scrollChannelListLeft();
			break;

		case R.id.btnChannelListRight:
		case R.id.btnFavoriteChannelListRight:
		case R.id.btnMultiChannelListRight:
			scrollChannelListRight();
			break;

			// set audio region: left top, right top, left bottom, right bottom
		case R.id.image_multiview_LT:
		case R.id.channel_content_lu:
			setCurrentAudioUI(0);
			setCurrentAudioToServer(0);
			break;
		case R.id.image_multiview_RT:
		case R.id.channel_content_ru:
			setCurrentAudioUI(1);
			setCurrentAudioToServer(1);
			break;
		case R.id.image_multiview_LB:
		case R.id.channel_content_lb:
			setCurrentAudioUI(2);
			setCurrentAudioToServer(2);
			break;
		case R.id.image_multiview_RB:
		case R.id.channel_content_rb:
			setCurrentAudioUI(3);
			setCurrentAudioToServer(3);
			break;
		}

		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}
	
	/**
	 * Used both by the hide runnable and by a tap while the controls are shown; it clears the
	 * center overlay as well as the system UI.
	 */
	private void HideAllUIControl()
	{
		mSystemUiHider.hide();
		showCenterControl(CONTROL_ALL, false);
	}
	
	private void delayedHide(int delayMillis)
	{
		// Removing any pending hide first keeps at most one scheduled. Each call therefore
		// restarts the countdown rather than adding another hide.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}
	
	//////////////////////////////////////////////
	// DMTCommandManagerUpdateHandler
	//////////////////////////////////////////////
	private class DMTCommandManagerUpdateHandler extends Handler
	{
		public DMTCommandManagerUpdateHandler()
		{
			super();
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			log.d("DMTCommandManagerUpdateHandler --- handleMessage");
			
			switch(msg.what)
			{
			case DMTCommandManager.MSGCMD_UI_RES_MOSAIC_PLAY:
				log.d("SeTVCastControllerActivity --- MSGCMD_UI_RES_MOSAIC_PLAY");
				handleUIMosaicPlay();
				break;
				
			case DMTCommandManager.MSGCMD_UI_RES_MOSAIC_STOP:
				log.d("SeTVCastControllerActivity --- MSGCMD_UI_RES_MOSAIC_STOP");
				handleUIMosaicStop();
				break;
				
			case DMTCommandManager.MSGCMD_UI_RES_TEXT_DISPLAY:
				log.d("SeTVCastControllerActivity --- MSGCMD_UI_RES_TEXT_DISPLAY");
				handleUIServerMessage(msg);
				break;
				
			case DMTCommandManager.MSGCMD_UI_RES_PLAYER_COMMAND:
				log.d("SeTVCastControllerActivity --- MSGCMD_UI_RES_PLAYER_COMMAND");
				handleUIPlayerCommand(msg);
				break;
				
			case DMTCommandManager.MSGCMD_UI_SOCKETDISCONNECT:
				log.d("SeTVCastControllerActivity --- MSGCMD_UI_SOCKETDISCONNECT");
				handleUISocketDisconnect();
				break;
			}
		}
	}

	/////////////////////////////////////////////////////
	// Main View Hider
	/////////////////////////////////////////////////////
	private static final boolean AUTO_HIDE = true;
	/**
	 * Three seconds of idle time before the controls hide; audio selection waits six seconds so
	 * its loading overlay stays up longer.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO = 6000;
	private static final boolean TOGGLE_ON_CLICK = true;
	private static final int HIDER_FLAGS = 6;

	private SystemUiHider mSystemUiHider;
	/**
	 * Built during field initialization, so the hide runnable runs on the activity's main thread.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			HideAllUIControl();
		}
	};
	
	/**
	 * Looks up the platform's status-bar dimension by name. If the resource is missing the id is 0
	 * and the height is 0.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}
	
	/**
	 * Converts dp to pixels with rounding; for example 64 dp at density 3.0 gives 192 px.
	 */
	private int dpToPx(int dp)
	{
	    float density = getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round(dp * density);
	}
	
	private int mActionBarHeight = 0;
	
	/**
	 * Returns the cached value or, when it is 0, 64 dp converted to pixels. The result is cached,
	 * so later layouts do not change it.
	 */
	public int getActionBarHeight()
	{
		// height is in pixels
		if( mActionBarHeight == 0 )
			mActionBarHeight = dpToPx(64);
		
	    return mActionBarHeight; 
	}
	
	/**
	 * Ids for the single overlay shown in the screen center. CONTROL_ALL is only used with isShow
	 * false, to hide every overlay at once.
	 */
	private static final int CONTROL_NONE = 0;
	private static final int CONTROL_VOLUME = 1;
	private static final int CONTROL_BRIGHT = 2;
	private static final int CONTROL_LOADING = 3;
	private static final int CONTROL_ALL = 10;
	public static final float DEFAULT_VOLUME_INCREMENT = 0.05f;

	/**
	 * Overlays show a level from 0 to 15, while the progress bars use a 0..1000 scale for finer
	 * scroll steps.
	 */
	private static final int MAX_STEP_VOLUME = 15;
	private static final int MAX_STEP_BRIGHT = 15;
	private static final int CONTROL_PROGRESS_MAX = 1000;
	
	
	// Layout Items
	private Drawable mLayoutBorder;
	private Drawable mLayoutBorderTransparent;;
	/**
	 * The single and multi layers replace each other depending on the view mode. The four quadrant
	 * views and their speaker markers are handled by region number 0..3.
	 */
	private View mLayout_single;
	private View mLayout_multi;
	private View mlayout_multi_lt;
	private View mlayout_multi_rt;
	private View mlayout_multi_lb;
	private View mlayout_multi_rb;
	private View mlayout_multi_lt_sound;
	private View mlayout_multi_rt_sound;
	private View mlayout_multi_lb_sound;
	private View mlayout_multi_rb_sound;
	private View mChannelLayoutChannel;
	private View mChannelLayoutFavorite;
	private View mChannelLayoutMulti;

	/**
	 * For each region: the channel image, its name label, and a name label drawn over the dummy
	 * image when no channel image is found.
	 */
	private ImageView mImg_channel;
	private TextView mTxt_channel;
	private TextView mTxt_channel_noimage;
	private ImageView mImg_channel_lu;
	private TextView mTxt_channel_lu;
	private TextView mTxt_channel_lu_noimage;
	private ImageView mImg_channel_ru;
	private TextView mTxt_channel_ru;
	private TextView mTxt_channel_ru_noimage;
	private ImageView mImg_channel_lb;
	private TextView mTxt_channel_lb;
	private TextView mTxt_channel_lb_noimage;
	private ImageView mImg_channel_rb;
	private TextView mTxt_channel_rb;
	private TextView mTxt_channel_rb_noimage;

	private ChannelListAdapter mChannelListAdapter;
	private FavoriteChannelListAdapter mFavoriteChannelListAdapter;
	private MultiChannelListAdapter mMultiChannelListAdapter;
	private ChannelListView mChannelListView;
	private FavoriteChannelListView mFavoriteChannelListView;
	private MultiChannelListView mMultiChannelListView;

	private ImageButton mBtnChannelMode;
	private ImageButton mChannelListLeft;
	private ImageButton mChannelListRight;
	private ImageButton mFavoriteChannelListLeft;
	private ImageButton mFavoriteChannelListRight;
	private ImageButton mMultiChannelListLeft;
	private ImageButton mMultiChannelListRight;
	/**
	 * Status line that setTitle and setPlaybackStatus write into.
	 */
	private TextView mLine1;


	// Animation Items
	private int mShortAnimTime;

	public View mAnimViewLoading;
	public View mAnimViewVolume;
	public View mAnimViewBright;
	public TextView mAnimTextViewBright = null;
	public TextView mAnimTextViewVolume = null;
	public View mViewPanelBright = null;
	public View mViewPanelVolume = null;
	public VerticalProgressBar mProgressVolume;
	public VerticalProgressBar mProgressBright;
	/**
	 * Current volume and brightness as percents from 0 to 100. setProgressVolume and
	 * setProgressBright keep them in step with the progress bars.
	 */
	public int mPercentVolumeCur = 0;
	public int mPercentBrightCur = 0;
	/**
	 * Which overlay is up now; showCenterControl reads it to hide the previous overlay before
	 * showing a new one.
	 */
	public int mCurCenterControl = CONTROL_NONE;
	public AnimationDrawable mAnimDrawableLoading;
	public int mPreviousBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
	
	// Mosaic Audio Selection
	private DMTOneChannel mCurMosaicMulti = null;
	/**
	 * Set by setChannelDrop and cleared by ShowChannelListView or by the hide-time apply step in
	 * onCreate's visibility listener.
	 */
	private boolean mCurMosaicMultiModified = false;
	
	// CommandManager UI Handler
	DMTCommandManagerUpdateHandler mDMTCommandManagerUpdateHandler = null;
	
	
	// Tips
	private boolean mbAutoPlayChannel = false;
	private boolean mbPausedForSystemSleep = false;

	// Play Channel
	private boolean mbProtectChannelChange = false;
	
	// GUI
	private void setupActionBar() {

		// The default home, logo and title are all turned off, so only the custom view placed in
		// onCreate is shown.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	public void showAnimViewVolume(boolean isShow, int percent) {
		if (isShow) {
			// Converts a percent to the 0..15 level using integer division; for example 50 % gives
			// 7.5, shown as "07", and 100 % gives "15".
			int nValue = percent * MAX_STEP_VOLUME / 100;
			String strText = String.format("%02d", nValue);

			mAnimViewVolume.setVisibility(View.VISIBLE);
			mAnimTextViewVolume.setText(strText);

		} else {
			mAnimViewVolume.setVisibility(View.INVISIBLE);
		}
	}

	public void showAnimViewBright(boolean isShow, int percent) {
		if (isShow) {
			// Same scaling as volume: for example 60 % gives 60*15/100 = 9, shown as "09".
			int nValue = percent * MAX_STEP_BRIGHT / 100;
			String strText = String.format("%02d", nValue);

			mAnimViewBright.setVisibility(View.VISIBLE);
			mAnimTextViewBright.setText(strText);
		} else {
			mAnimViewBright.setVisibility(View.INVISIBLE);
		}
	}

	public void showMainViewLoading(boolean isShow) {
		if (isShow) {
			showCenterControl(CONTROL_LOADING,true);
		} else {
			showCenterControl(CONTROL_LOADING,false);
		}
	}

	/**
	 * The frame animation is started and stopped together with the view's visibility, so it does
	 * not keep running while hidden.
	 */
	public void showAnimViewLoading(boolean isShow) {
		if (isShow) {
			mAnimDrawableLoading.start();

			mAnimViewLoading.setVisibility(View.VISIBLE);
		} else {
			mAnimDrawableLoading.stop();

			mAnimViewLoading.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showViewPanelBright(boolean isShow,int nPercent)
	{
		if( isShow )
		{
			// Scales the percent to the bar's 0..1000 range; for example 35 % sets progress 350.
			mProgressBright.setProgress(nPercent*CONTROL_PROGRESS_MAX/100);
			
			if( mViewPanelBright.getVisibility() != View.VISIBLE )
			{
				mViewPanelBright.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mViewPanelBright.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showViewPanelVolume(boolean isShow,int nPercent)
	{
		if( isShow )
		{
			mProgressVolume.setProgress(nPercent*CONTROL_PROGRESS_MAX/100);
			
			if( mViewPanelVolume.getVisibility() != View.VISIBLE )
			{
				mViewPanelVolume.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mViewPanelVolume.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Acts only on a change. Showing a different overlay first hides the current one and then
	 * records the new one. Hiding with CONTROL_ALL clears every overlay. Hiding one named overlay
	 * resets the marker to none whatever was showing. The percent arguments only matter when
	 * showing.
	 */
	public void showCenterControl(int nCenterControl,boolean isShow)
	{
		if( isShow )
		{
			if( mCurCenterControl != nCenterControl )
			{
				// Cur hide
				if( mCurCenterControl == CONTROL_VOLUME )
				{
					showAnimViewVolume(false, mPercentVolumeCur);
					showViewPanelVolume(false, mPercentVolumeCur);
				}
				else if( mCurCenterControl == CONTROL_BRIGHT )
				{
					showAnimViewBright(false, mPercentBrightCur);
					showViewPanelBright(false, mPercentBrightCur);
				}
				else if( mCurCenterControl == CONTROL_LOADING )
				{
					showAnimViewLoading(false);
				}

				// Show next
				if( nCenterControl == CONTROL_VOLUME )
				{
					showAnimViewVolume(true, mPercentVolumeCur);
					showViewPanelVolume(true, mPercentVolumeCur);
				}
				else if( nCenterControl == CONTROL_BRIGHT )
				{
					showAnimViewBright(true, mPercentBrightCur);
					showViewPanelBright(true, mPercentBrightCur);
				}
				else if( nCenterControl == CONTROL_LOADING )
				{
					showAnimViewLoading(true);
				}

				// follow up
				mCurCenterControl = nCenterControl;
			}
		}
		else
		{
			if( nCenterControl == CONTROL_ALL )
			{
				// hide all
				showAnimViewVolume(false, mPercentVolumeCur);
				showViewPanelVolume(false, mPercentVolumeCur);
				showAnimViewBright(false, mPercentVolumeCur);
				showViewPanelBright(false, mPercentVolumeCur);
				showAnimViewLoading(false);
				mCurCenterControl = CONTROL_NONE;
				
			}
			else
			{
				if( nCenterControl == CONTROL_VOLUME )
				{
					showAnimViewVolume(false, mPercentVolumeCur);
					showViewPanelVolume(false, mPercentVolumeCur);
				}
				else if( nCenterControl == CONTROL_BRIGHT )
				{
					showAnimViewBright(false, mPercentVolumeCur);
					showViewPanelBright(false, mPercentVolumeCur);
				}
				else if( nCenterControl == CONTROL_LOADING )
				{
					showAnimViewLoading(false);
				}
				mCurCenterControl = CONTROL_NONE;
			}
		}
	}

	public static final int CHANNELLISTMODE_ALL = 0;
	public static final int CHANNELLISTMODE_FAV = 1;

	/**
	 * Picks the list from the mode and the saved switch. In single mode it is all channels or
	 * favorites; in multi mode it is all channels or whole mosaics. The chosen list slides back to
	 * x 0. Demo mode shows nothing.
	 */
	public void ShowChannelListView(int nViewMode) {
		if (!mInfoMng.mIsDemoMode) {
			ViewPropertyAnimator objAni=null;
			if (nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
				if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {

					mChannelLayoutChannel.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutChannel;
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(0);
				} else {

					mChannelLayoutFavorite.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutFavorite;
					objAni = mChannelLayoutFavorite.animate();
					objAni.translationX(0);
				}
			} else {
				if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {

					mChannelLayoutChannel.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutChannel;
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(0);
				} else {

					mChannelLayoutMulti.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutMulti;
					objAni = mChannelLayoutMulti.animate();
					objAni.translationX(0);
				}
				
				// Opening a list in multi mode resets the staged mosaic to the one playing, so
				// drops left unapplied from an earlier opening are discarded.
				mCurMosaicMultiModified = false;
				mCurMosaicMulti.copy(mInfoMng.mCurChannelMulti);
			}
			objAni.setDuration(mShortAnimTime);
			objAni.start();
		}
	}

	/**
	 * The all-channel list slides out to the right by its own width, the favorite and multi lists
	 * to the left. For example a 300 px list gets translationX +300 or -300.
	 */
	public void HideChannelListView() {
		if (!mInfoMng.mIsDemoMode) {
			ViewPropertyAnimator objAni = null;
			if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
				if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {

					int nPos = mChannelLayoutChannel.getWidth();
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(nPos);

				} else {
					int nPos = mChannelLayoutFavorite.getWidth();
					objAni = mChannelLayoutFavorite.animate();
					objAni.translationX(-nPos);
				}
			} else {
				if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
					int nPos = mChannelLayoutChannel.getWidth();
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(nPos);
				} else {
					int nPos = mChannelLayoutMulti.getWidth();
					objAni = mChannelLayoutMulti.animate();
					objAni.translationX(-nPos);
				}
			}
			
			objAni.setDuration(mShortAnimTime);
			objAni.start();
		}
	}
	
	
	public int setProgressVolume(int nVolume)
	{
		// Works in progress units: for example 40 % plus an offset of 25 gives 425. The result is
		// clamped to 0..1000 and stored back as 42 %. Integer division drops the fraction, so the
		// next step starts from 420.
		int nValue = mPercentVolumeCur*CONTROL_PROGRESS_MAX/100 + nVolume;
		if( nValue > CONTROL_PROGRESS_MAX )
			nValue = CONTROL_PROGRESS_MAX;
		else if( nValue < 0 )
			nValue = 0;
		
		mProgressVolume.setProgress(nValue);
		mProgressVolume.invalidate();
		mPercentVolumeCur = nValue*100/CONTROL_PROGRESS_MAX;
		
		return nValue;
	}
	
	public int setProgressBright(int nBright)
	{
		int nValue = mPercentBrightCur*CONTROL_PROGRESS_MAX/100 + nBright;
		if( nValue > CONTROL_PROGRESS_MAX )
			nValue = CONTROL_PROGRESS_MAX;
		else if( nValue < 0 )
			nValue = 0;
		
		mProgressBright.setProgress(nValue);
		mProgressBright.invalidate();
		mPercentBrightCur = nValue*100/CONTROL_PROGRESS_MAX;
		
		return nValue;
	}
	
	public void setControlVolume(int nOffset)
	{
		int nProgress = setProgressVolume(nOffset);
		// With progress 425 the level shown is 425*15/1000 = 6 ("06"), and the cast volume is set
		// to 0.425.
		int nValue = nProgress * MAX_STEP_VOLUME / CONTROL_PROGRESS_MAX;
		String strText = String.format("%02d", nValue);
		
		mAnimTextViewVolume.setText(strText);
		mAnimTextViewVolume.invalidate();

		// VolumeControl
		double dVolume = nProgress*1.0/CONTROL_PROGRESS_MAX;
		try {
			mCastManager.setVolume(dVolume);
			
		} catch (CastException e) {
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public void setControlBright(int nOffset)
	{
		int nProgress = setProgressBright(nOffset);
		int nValue = nProgress * MAX_STEP_BRIGHT / CONTROL_PROGRESS_MAX;
		String strText = String.format("%02d", nValue);
		
		mAnimTextViewBright.setText(strText);
		mAnimTextViewBright.invalidate();
		
		try {
			// Automatic brightness is turned off before a manual value is written; onDestroy turns
			// it back on if it was on at creation.
			if((CommonUtil.getCurrentBrightnessMode(this)) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) 
			{
				CommonUtil.setCurrentBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,this);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}	
		
		int percent = nProgress * 100 / CONTROL_PROGRESS_MAX;
		// The value returned here is divided by 255 to get the window brightness fraction.
		nValue = CommonUtil.setCurrentBrightness(percent,SeTVCastControllerActivity.this);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		float fValue = (float)(nValue/255.0);
		// The window brightness is kept at 0.1 or more; for example a returned value of 20 gives
		// 0.078, which is raised to 0.1.
		if( fValue < 0.1 ) // 0.1~1.0
			fValue = 0.1f;
		layout.screenBrightness = fValue; 
		getWindow().setAttributes(layout);
	}

	/**
	 * Linear search by exact name and URL equality. In single mode the current channel is compared
	 * with the favorite list; in multi mode all four quadrants must match an entry in the multi
	 * list. Returns the first matching index, or -1.
	 */
	public int getFavoriteChannel(int nViewMode) 
	{
		if (nViewMode == DMTInfoManager.VIEWMODE_SINGLE) 
		{
			ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListFavorite.getChannels();

			for (int i = 0; i < favChannels.size(); i++) 
			{
				DMTOneChannel oneChannel = favChannels.get(i);

				if (oneChannel.channel.channelNameTotal.equals(mInfoMng.mCurChannel.channel.channelNameTotal)
						&& oneChannel.channel.channelURL
								.equals(mInfoMng.mCurChannel.channel.channelURL)) {
					return i;
				}
			}

		} 
		else 
		{
			ArrayList<DMTOneChannel> multiChannels = mInfoMng.mChannelListMulti
					.getChannels();
			for (int i = 0; i < multiChannels.size(); i++) 
			{
				DMTOneChannel oneChannel = multiChannels.get(i);

				if (oneChannel.channelLU.channelNameTotal
						.equals(mInfoMng.mCurChannelMulti.channelLU.channelNameTotal)
						&& oneChannel.channelLU.channelURL
								.equals(mInfoMng.mCurChannelMulti.channelLU.channelURL)
						&& oneChannel.channelRU.channelNameTotal
								.equals(mInfoMng.mCurChannelMulti.channelRU.channelNameTotal)
						&& oneChannel.channelRU.channelURL
								.equals(mInfoMng.mCurChannelMulti.channelRU.channelURL)
						&& oneChannel.channelLB.channelNameTotal
								.equals(mInfoMng.mCurChannelMulti.channelLB.channelNameTotal)
						&& oneChannel.channelLB.channelURL
								.equals(mInfoMng.mCurChannelMulti.channelLB.channelURL)
						&& oneChannel.channelRB.channelNameTotal
								.equals(mInfoMng.mCurChannelMulti.channelRB.channelNameTotal)
						&& oneChannel.channelRB.channelURL
								.equals(mInfoMng.mCurChannelMulti.channelRB.channelURL)) {
					return i;
				}
			}
		}

		return -1;
	}

	public boolean isFavoriteChannel(int nViewMode) {	
		int nIndex = getFavoriteChannel(nViewMode);
		
		return (nIndex >= 0);
	}

	/**
	 * Follows the same mode and switch mapping as ShowChannelListView, so the list that is
	 * currently shown is the one that pages.
	 */
	public void scrollChannelListLeft() {
		if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollPrevPage();
			} else {
				mFavoriteChannelListView.scrollPrevPage();
			}
		} else {
			if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollPrevPage();
			} else {
				mMultiChannelListView.scrollPrevPage();
			}
		}
	}

	public void scrollChannelListRight() {
		if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollNextPage();
			} else {
				mFavoriteChannelListView.scrollNextPage();
			}
		} else {
			if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollNextPage();
			} else {
				mMultiChannelListView.scrollNextPage();
			}
		}
	}

	/**
	 * Adds a copy of the current channel, or of the current mosaic in multi mode, only when
	 * getFavoriteChannel finds no match, so duplicates are never added. The adapter is refreshed
	 * and the list saved.
	 */
	public void FavoriteChannelListAdd() {
		if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			
			if( nIndex < 0)
			{
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListFavorite
						.getChannels();
				DMTOneChannel oneChannel = new DMTOneChannel(
						mInfoMng.mCurChannel);
				favChannels.add(oneChannel);
				mFavoriteChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_FAVORITE);
			}
		} 
		else 
		{
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if( nIndex < 0 )
			{
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListMulti.getChannels();
				DMTOneChannel oneChannel = new DMTOneChannel(mInfoMng.mCurChannelMulti);
				favChannels.add(oneChannel);
				mMultiChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_MULTI);
			}
		}
	}

	/**
	 * Removes only the first matching entry, refreshes the adapter and saves. If the current
	 * channel or mosaic is not in the list, nothing changes.
	 */
	public void FavoriteChannelListRemove() {
		if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if (nIndex >= 0) {
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListFavorite
						.getChannels();
				favChannels.remove(nIndex);
				mFavoriteChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_FAVORITE);
			}
		} else {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if (nIndex >= 0) {
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListMulti
						.getChannels();
				favChannels.remove(nIndex);
				mMultiChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_MULTI);
			}
		}
	}

	/**
	 * In multi mode this draws the border and speaker marker for the region without clearing
	 * others; callers run HideMainView first. The region is stored as the audio region in every
	 * mode. A region outside 0..3 draws nothing but is still stored.
	 */
	public void ShowMainView(int nViewMode, int nRegion) {
		if (nViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch (nRegion) {
			case 0: {

				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_lt_sound.setVisibility(View.VISIBLE);
			}
				break;

			case 1: {

				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_rt_sound.setVisibility(View.VISIBLE);
			}
				break;
			case 2: {

				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_lb_sound.setVisibility(View.VISIBLE);
			}
				break;

			case 3: {

				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_rb_sound.setVisibility(View.VISIBLE);
			}
				break;
			}
		}
		mInfoMng.mChannelRegion = nRegion;
	}

	/**
	 * Border only, for the hover preview during a drag; the stored audio region and speaker
	 * markers are left alone.
	 */
	public void ShowMainViewWithoutSound(int nViewMode, int nRegion) {
		if (nViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch (nRegion) {
			case 0: {
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorder);
			}
				break;

			case 1: {
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorder);
			}
				break;

			case 2: {
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorder);
			}
				break;

			case 3: {
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorder);
			}
				break;
			}
		}
	}

	/**
	 * Clears the border and speaker of the region currently stored as the audio region; the stored
	 * value itself is kept.
	 */
	public void HideMainView() {
		if (mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch (mInfoMng.mChannelRegion) {
			case 0: {
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_lt_sound.setVisibility(View.INVISIBLE);
			}
				break;

			case 1: {
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_rt_sound.setVisibility(View.INVISIBLE);
			}
				break;
			case 2: {
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_lb_sound.setVisibility(View.INVISIBLE);
			}
				break;

			case 3: {
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_rb_sound.setVisibility(View.INVISIBLE);
			}
				break;
			}
		}
	}

	/**
	 * Clears only a hover border. The -1 that mPrevMovePosition starts with matches no case, so
	 * the first move clears nothing.
	 */
	public void HideMainViewWithoutSound(int nViewMode, int nRegion) {
		if (mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch (nRegion) {
			case 0: {
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorderTransparent);
			}
				break;

			case 1: {
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorderTransparent);
			}
				break;

			case 2: {
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorderTransparent);
			}
				break;

			case 3: {
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorderTransparent);
			}
				break;
			}
		}
	}
	
	/**
	 * Moves the highlight from the stored region to the new one and stores it. For example going
	 * from 1 to 2 clears right-top and draws left-bottom. Unlike ShowMainView it also runs in
	 * single mode, where it changes the hidden multi layer.
	 */
	public void setCurrentAudioUI(int nRegion)
	{
		// Hide Prev
		switch (mInfoMng.mChannelRegion) {
		case 0:
			mlayout_multi_lt.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_lt_sound.setVisibility(View.INVISIBLE);
			break;

		case 1:
			mlayout_multi_rt.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_rt_sound.setVisibility(View.INVISIBLE);
			break;

		case 2:
			mlayout_multi_lb.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_lb_sound.setVisibility(View.INVISIBLE);
			break;

		case 3:
			mlayout_multi_rb.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_rb_sound.setVisibility(View.INVISIBLE);
			break;
		}
		
		// Show Current
		mInfoMng.mChannelRegion = nRegion;
		switch (nRegion) {
		case 0:
			mlayout_multi_lt.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_lt_sound.setVisibility(View.VISIBLE);
			break;

		case 1:
			mlayout_multi_rt.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_rt_sound.setVisibility(View.VISIBLE);
			break;

		case 2:
			mlayout_multi_lb.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_lb_sound.setVisibility(View.VISIBLE);

			break;

		case 3:
			mlayout_multi_rb.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_rb_sound.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void setCurrentAudioToServer(int nRegion)
	{
		// demo or single mode, do not send command
		if ( mInfoMng.mIsDemoMode || mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			return;
		}
		mCommandManager.sendDoSelectAudioWithLastIP(mInfoMng.mLastIP, nRegion);
		// The loading overlay stays until the six-second hide, which also clears center overlays
		// through HideAllUIControl.
		showCenterControl(CONTROL_LOADING,true);
		delayedHide(AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO);
	}
	
	/**
	 * Types 0 to 4 each map to their own message and any other value to the unknown-error message;
	 * goVideoPlayback uses type 1 when no URL is available.
	 */
	public void showPlayErrorTip(int nType)
	{
		switch(nType)
		{
		case 0:
			Toast.makeText(this, R.string.toast_setv_videoplayerror_cmdresponse,
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, R.string.toast_setv_videoplayerror_getcurrenturl,
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, R.string.toast_setv_videoplayerror_trackstream,
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this, R.string.toast_setv_videoplayerror_errorevent,
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(this, R.string.toast_setv_videoplayerror_trackcomplete,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.toast_setv_videoplayerror_unknown,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	

	/////////////////////////////////////////////////////
	// ChannelListView Touch Listener
	/////////////////////////////////////////////////////
	ChannelListTouchListener mChannelListTouchListener = null;
	FavoriteChannelListTouchListener mFavoriteChannelListTouchListener = null;
	MultiChannelListTouchListener mMultiChannelListTouchListener = null;
	
	/**
	 * Adds each ancestor's left offset until the parent is the root view, giving x relative to the
	 * root. For example left 10 inside a parent at 40 whose parent is the root gives 50.
	 */
	private int getRelativeLeft(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same walk as getRelativeLeft, using top offsets.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	

	/**
	 * Only a change of state does anything, so repeated locks or unlocks are harmless. While
	 * locked, the background, all three lists and the quadrant views and labels are disabled, so
	 * neither a channel drop nor an audio selection can start during a load.
	 */
	private void protectChannelChange(boolean bProtectChannelChange)
	{
		if( mbProtectChannelChange != bProtectChannelChange )
		{
			mbProtectChannelChange = bProtectChannelChange;
			
			if( mbProtectChannelChange )
			{
				mBackgroundImage.setEnabled(false);
				mChannelListView.setEnabled(false);
				mFavoriteChannelListView.setEnabled(false);
				mMultiChannelListView.setEnabled(false);
				
				// The quadrant views are touched only once initView has found them.
				if( mlayout_multi_lt != null )
				{
					mlayout_multi_lt.setEnabled(false);
					mlayout_multi_rt.setEnabled(false);
					mlayout_multi_lb.setEnabled(false);
					mlayout_multi_rb.setEnabled(false);
					
					mTxt_channel_lu.setEnabled(false);
					mTxt_channel_ru.setEnabled(false);
					mTxt_channel_lb.setEnabled(false);
					mTxt_channel_rb.setEnabled(false);
				}
			}
			else
			{
				mBackgroundImage.setEnabled(true);
				mChannelListView.setEnabled(true);
				mFavoriteChannelListView.setEnabled(true);
				mMultiChannelListView.setEnabled(true);
				
				if( mlayout_multi_lt != null )
				{
					mlayout_multi_lt.setEnabled(true);
					mlayout_multi_rt.setEnabled(true);
					mlayout_multi_lb.setEnabled(true);
					mlayout_multi_rb.setEnabled(true);
					
					mTxt_channel_lu.setEnabled(true);
					mTxt_channel_ru.setEnabled(true);
					mTxt_channel_lb.setEnabled(true);
					mTxt_channel_rb.setEnabled(true);
				}
			}
		}
	}
	
	private void finishMainActivity(int nReason)
	{
		try {
			doStopCasting();
		} catch (CastException e) {
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}

		// Stops casting, stores the close reason in mInfoMng.mMainCloseReason and then finishes.
		mInfoMng.mMainCloseReason = nReason;
		finish();
	}
	
	/////////////////////////////////////////////////////
	// initialize function about UI
	/////////////////////////////////////////////////////
	private void initView() {

		mBtnBack = (TextView)findViewById(R.id.actionbar_back);
		mBtnBack.setOnClickListener(this);

		mBtnChannelMode = (ImageButton) findViewById(R.id.btnChannelMode);
		mBtnChannelMode.setOnClickListener(this);
		mLine1 = (TextView)findViewById(R.id.textView1);

		mChannelLayoutChannel = findViewById(R.id.main_layout_channellist);
		mChannelLayoutFavorite = findViewById(R.id.main_layout_favoritechannellist);
		mChannelLayoutMulti = findViewById(R.id.main_layout_multichannellist);

		mChannelListLeft = (ImageButton) mChannelLayoutChannel
				.findViewById(R.id.btnChannelListLeft);
		mChannelListLeft.setOnClickListener(this);
		mChannelListRight = (ImageButton) mChannelLayoutChannel
				.findViewById(R.id.btnChannelListRight);
		mChannelListRight.setOnClickListener(this);

		mFavoriteChannelListLeft = (ImageButton) mChannelLayoutFavorite
				.findViewById(R.id.btnFavoriteChannelListLeft);
		mFavoriteChannelListLeft.setOnClickListener(this);
		mFavoriteChannelListRight = (ImageButton) mChannelLayoutFavorite
				.findViewById(R.id.btnFavoriteChannelListRight);
		mFavoriteChannelListRight.setOnClickListener(this);

		mMultiChannelListLeft = (ImageButton) mChannelLayoutMulti
				.findViewById(R.id.btnMultiChannelListLeft);
		mMultiChannelListLeft.setOnClickListener(this);
		mMultiChannelListRight = (ImageButton) mChannelLayoutMulti
				.findViewById(R.id.btnMultiChannelListRight);
		mMultiChannelListRight.setOnClickListener(this);

		// Initial horizontal placement follows the same sides HideChannelListView uses: the
		// all-channel list to the right, the favorite and multi lists to the left.
		mChannelLayoutChannel.setLeft(mChannelLayoutChannel.getWidth());
		mChannelLayoutFavorite.setLeft(-mChannelLayoutFavorite.getWidth());
		mChannelLayoutMulti.setLeft(-mChannelLayoutMulti.getWidth());
		
		mLayout_single = findViewById(R.id.channel_item_layer_single);
		mLayout_multi = findViewById(R.id.channel_item_layer_multi);

		mImg_channel = (ImageView) findViewById(R.id.channel_image);
		mTxt_channel = (TextView) findViewById(R.id.channel_content);
		mTxt_channel_noimage = (TextView)findViewById(R.id.channel_image_noimage);
		
		mImg_channel_lu = (ImageView) findViewById(R.id.channel_image_lu);
		mTxt_channel_lu = (TextView) findViewById(R.id.channel_content_lu);
		mTxt_channel_lu_noimage = (TextView)findViewById(R.id.channel_image_lu_noimage);
		mImg_channel_ru = (ImageView) findViewById(R.id.channel_image_ru);
		mTxt_channel_ru = (TextView) findViewById(R.id.channel_content_ru);
		mTxt_channel_ru_noimage = (TextView)findViewById(R.id.channel_image_ru_noimage);
		mImg_channel_lb = (ImageView) findViewById(R.id.channel_image_lb);
		mTxt_channel_lb = (TextView) findViewById(R.id.channel_content_lb);
		mTxt_channel_lb_noimage = (TextView)findViewById(R.id.channel_image_lb_noimage);
		mImg_channel_rb = (ImageView) findViewById(R.id.channel_image_rb);
		mTxt_channel_rb = (TextView) findViewById(R.id.channel_content_rb);
		mTxt_channel_rb_noimage = (TextView) findViewById(R.id.channel_image_rb_noimage);

		mlayout_multi_lt = findViewById(R.id.image_multiview_LT);
		mlayout_multi_rt = findViewById(R.id.image_multiview_RT);
		mlayout_multi_lb = findViewById(R.id.image_multiview_LB);
		mlayout_multi_rb = findViewById(R.id.image_multiview_RB);

		mlayout_multi_lt_sound = findViewById(R.id.main_view_sound_lu);
		mlayout_multi_rt_sound = findViewById(R.id.main_view_sound_ru);
		mlayout_multi_lb_sound = findViewById(R.id.main_view_sound_lb);
		mlayout_multi_rb_sound = findViewById(R.id.main_view_sound_rb);

		mlayout_multi_lt.setOnClickListener(this);
		mlayout_multi_rt.setOnClickListener(this);
		mlayout_multi_lb.setOnClickListener(this);
		mlayout_multi_rb.setOnClickListener(this);

		mTxt_channel_lu.setOnClickListener(this);
		mTxt_channel_ru.setOnClickListener(this);
		mTxt_channel_lb.setOnClickListener(this);
		mTxt_channel_rb.setOnClickListener(this);

		mLayoutBorder = getResources().getDrawable(
				R.drawable.layout_remote_border);
		mLayoutBorderTransparent = getResources().getDrawable(
				R.drawable.layout_border_transparent);

		mChannelListView = (ChannelListView) findViewById(R.id.singlelistchannel);
		

		mFavoriteChannelListView = (FavoriteChannelListView)findViewById(R.id.favoritelistchannel);
		mMultiChannelListView = (MultiChannelListView) findViewById(R.id.multilistchannel);

		mChannelListView
				.setImageButtons(mChannelListLeft, mChannelListRight);
		mFavoriteChannelListView
				.setImageButtons(mFavoriteChannelListLeft,
						mFavoriteChannelListRight);
		mMultiChannelListView
				.setImageButtons(mMultiChannelListLeft, mMultiChannelListRight);

		mImageDrag = findViewById(R.id.channel_item_drag);
		mMultiImageDrag = findViewById(R.id.multichannel_item_drag);
		
		
		// Each touch listener gets the same offsets: the arrow image's width horizontally and the
		// action bar height vertically.
		Drawable d = getResources().getDrawable(R.drawable.channellist_left_blue);
		int nOffsetX = d.getIntrinsicWidth();
		int nOffsetY = getActionBarHeight();
		
		// The all-channel and favorite listeners share mImageDrag as their drag image; the multi
		// listener uses mMultiImageDrag.
		mChannelListTouchListener = new ChannelListTouchListener(mChannelListView,mBackgroundImage,mImageDrag,this);
		mChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
		
		mFavoriteChannelListTouchListener = new FavoriteChannelListTouchListener(mFavoriteChannelListView,mBackgroundImage,mImageDrag,this);
		mFavoriteChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
		
		mMultiChannelListTouchListener = new MultiChannelListTouchListener(mMultiChannelListView,mBackgroundImage,mMultiImageDrag,this);
		mMultiChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
		
		mAnimViewLoading = findViewById(R.id.center_loading_panel);
		mAnimViewBright = findViewById(R.id.center_bright_panel);
		mAnimViewVolume = findViewById(R.id.center_volume_panel);
		mAnimTextViewBright = (TextView)mAnimViewBright.findViewById(R.id.center_bright_val);
		mAnimTextViewVolume = (TextView)mAnimViewVolume.findViewById(R.id.center_volume_val);
		ImageView animation_view = (ImageView)findViewById(R.id.loading_animation_view);
		// The loading animation is the background of the loading ImageView, so that background
		// must be an AnimationDrawable.
		mAnimDrawableLoading = (AnimationDrawable)animation_view.getBackground();
		mViewPanelBright = findViewById(R.id.bright_progressbar_panel);
		mViewPanelVolume = findViewById(R.id.volume_progressbar_panel);
		mProgressBright = (VerticalProgressBar)mViewPanelBright.findViewById(R.id.bright_vertical_progressbar);
		mProgressVolume = (VerticalProgressBar)mViewPanelVolume.findViewById(R.id.volume_vertical_progressbar);
	}

	private void initData() {
		// Demo mode needs no server, so the device, command manager, adapters and broadcast
		// factory are created only outside it.
		if (!mInfoMng.mIsDemoMode) {
			mSeTVDevice = SeTVDevice.getInstance(this);
			mDMSDevice = mSeTVDevice.getDMSSelectedDevice();
			mDMTCommandManagerUpdateHandler = new DMTCommandManagerUpdateHandler();
			mCommandManager = SeTVApplication.getInstance().getCommandManager();
			// The command manager is pointed at the selected server device and reports back
			// through this activity's handler.
			mCommandManager.setDevice(mDMSDevice);
			mCommandManager.setCallbackUIHandler(mDMTCommandManagerUpdateHandler);
			// The adapters wrap the manager's own channel lists; the favorite add and remove
			// methods change those lists and then refresh the matching adapter.
			mChannelListAdapter = new ChannelListAdapter(this,mInfoMng.mChannelListSingle.getChannels());
			mChannelListView.setAdapter(mChannelListAdapter);
			mFavoriteChannelListAdapter = new FavoriteChannelListAdapter(this,mInfoMng.mChannelListFavorite.getChannels());
			mFavoriteChannelListView.setAdapter(mFavoriteChannelListAdapter);
			mMultiChannelListAdapter = new MultiChannelListAdapter(this,mInfoMng.mChannelListMulti.getChannels());
			mMultiChannelListView.setAdapter(mMultiChannelListAdapter);
			mDMSBrocastFactory = new DMSDeviceBrocastFactory(this);
		}
	}
	
	/**
	 * Before casting, checks that the current mode has a URL; if not, shows tip 1. startCastMedia
	 * is called the same way in both modes. When no cast starts, channel changes are unlocked
	 * again, since no engine callback will do it.
	 */
	private void goVideoPlayback()
	{
		if( !mInfoMng.mIsDemoMode )
		{
			// Multi
			if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_FOUR )
			{
				// Only whether the URL is empty is checked here; startCastMedia takes no URL
				// argument.
				String channelURL =  mInfoMng.getMosaicURL();
				
				if( channelURL.isEmpty() )
				{
					showPlayErrorTip(1);
					protectChannelChange(false);
				}
				else
				{
					try {
						mChromeCastControlCenter.startCastMedia();
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
						protectChannelChange(false);
					} catch (NoConnectionException e) {
						e.printStackTrace();
						protectChannelChange(false);
					} catch (CastException e) {
						e.printStackTrace();
						protectChannelChange(false);
					}
				}
			}
			else
			{
				// In single mode the URL is derived from the current channel's stored URL.
				String channelURL = mInfoMng.getCurrentURL(mInfoMng.mCurChannel.channel.channelURL);
				if( channelURL.isEmpty() )
				{
					showPlayErrorTip(1);
					protectChannelChange(false);
				}
				else
				{
					try {
						mChromeCastControlCenter.startCastMedia();
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
						protectChannelChange(false);
					} catch (NoConnectionException e) {
						e.printStackTrace();
						protectChannelChange(false);
					} catch (CastException e) {
						e.printStackTrace();
						protectChannelChange(false);
					}
				}
			}
		}
	}
	
	/////////////////////////////////////////////////////
	// IDeviceChangeListener
	/////////////////////////////////////////////////////
	@Override
	public void onDeviceChange(int nDeviceType,boolean isSelDeviceChange) {
		// Only a drop of the selected server device closes the screen; other device changes are
		// ignored.
		if(isSelDeviceChange && nDeviceType == DEVICETYPE_DMS){
			CommonUtil.showToast(this,
					getString(R.string.dms_device_dropped));
			finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
		}
	}
	
	/////////////////////////////////////////////////////
	// Command Handle
	/////////////////////////////////////////////////////
	private void handleUIMosaicPlay()
	{
		log.d("handleUIMosaicPlay");

		// The mosaic URL is requested and its result discarded before the cast starts. If starting
		// fails, channel changes are unlocked, since no play callback will follow.
		mInfoMng.getMosaicURL();
		try {
			mChromeCastControlCenter.startCastMedia();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			protectChannelChange(false);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			protectChannelChange(false);
		} catch (CastException e) {
			e.printStackTrace();
			protectChannelChange(false);
		}
	}
	
	private void handleUIMosaicStop()
	{
		log.d("handleUIMosaicStop");
		
		// Playback restarts only if this activity asked for the stop in setCurrentChannel; the
		// flag is cleared first, so one stop response starts playback at most once.
		if( mbAutoPlayChannel )
		{
			mbAutoPlayChannel = false;
			goVideoPlayback();
		}
	}
	
	private void goServerMessageDialog(String strText)
	{
		if( !mbServerMessageDialog )
		{
			// The auto-hide is cancelled while the dialog is open; onServerMessageDialogDone
			// schedules it again.
			mHideHandler.removeCallbacks(mHideRunnable);
			mbServerMessageDialog = true;
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			
			ServerMessageFragment dsf = ServerMessageFragment.newInstance();
			dsf.updateServerMessage(strText);
			dsf.showDialog(ft, "Server Message");
			
		}
	}

	@Override
	public void onServerMessageDialogDone() {
		mbServerMessageDialog = false;
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}
	
	private void goServerMessageToast(String strText)
	{
		CommonUtil.showToast(this,strText);
	}
	
	private void handleUIServerMessage(Message msg)
	{
		log.d("handleUIServerMessage");
		Bundle data = msg.getData();
		if( data != null && mInfoMng.mTextXMLItems != null )
		{
			// A missing TextID reads as 0. The first text item with that id is shown as a toast;
			// with no match, nothing is shown.
			int nTextID = data.getInt("TextID");
			int nCount = mInfoMng.mTextXMLItems.size();
			for(int nIdx = 0;nIdx < nCount; nIdx++)
			{
				DOMParserTextXML.DMTTextXMLItem pItem = mInfoMng.mTextXMLItems.get(nIdx);
				if( pItem != null )
				{
					if( pItem.mID == nTextID )
					{
						goServerMessageToast(pItem.mStrText);
						break;
					}
				}
			}
		}
	}
	
	private void handleUIPlayerCommand(Message msg)
	{
		log.d("handleUIPlayerCommand");
		Bundle data = msg.getData();
		if( data != null )
		{
			int nCMDID = data.getInt("CMDID");
			
			switch (nCMDID) {
			// A stop command from the server ends the cast, starts the dummy media and unlocks
			// channel changes even if either cast call failed.
			case DMTCommandManager.MSGCMD_CMDID_PARAM_STOP:
				try {
					mChromeCastControlCenter.stopCastMedia();
					mChromeCastControlCenter.startCastDummyMedia();
				} catch (TransientNetworkDisconnectionException e) {
					e.printStackTrace();
				} catch (NoConnectionException e) {
					e.printStackTrace();
				} catch (CastException e) {
					e.printStackTrace();
				}

				protectChannelChange(false);
				break;
				
			case DMTCommandManager.MSGCMD_CMDID_PARAM_PLAYURL:
				protectChannelChange(true);
				goVideoPlayback();
				break;
	
			// Replays the current channel or mosaic with the same-channel check off, so it always
			// stops and restarts: single mode takes the single-play path and multi mode the
			// mosaic-play path.
			case DMTCommandManager.MSGCMD_CMDID_PARAM_PLAYWITHCHANNELCHANGE:
				if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE )
				{
					setCurrentChannel(mInfoMng.mCurChannel, mInfoMng.mChannelRegion, false,false, false);
				}
				else
				{
					setCurrentChannel(mInfoMng.mCurChannelMulti, mInfoMng.mChannelRegion,false, true, false);
				}
				break;
			}
		}
	}
	
	private void handleUISocketDisconnect()
	{
		log.d("handleUISocketDisconnect");
		// A lost server connection closes the screen with its own close reason instead of the
		// normal one.
		finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT);
	}
	
	/////////////////////////////////////////////////////
	// ChannelListTouchListener.ChannelListTouchCallback 
	/////////////////////////////////////////////////////
	@Override
	public void onChannelListItemClick(int position) {
	}

	@Override
	public void onChannelListEvent(int nEvent, int position, int index) {
		switch (nEvent) {
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_SELECT: {
			DMTOneChannel item = (DMTOneChannel) mChannelListView
					.getItemAtPosition(position);
			mChannelListAdapter.setItemImage(item, mImageDrag);
		}
			break;

		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_DOWN: {
			mHideHandler.removeCallbacks(mHideRunnable);
		}
			break;
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_CHANNEL_DROP:
			if (index != -1) {
				HideMainView();
				ShowMainView(mInfoMng.mViewMode, position);

				DMTOneChannel itemChannel = (DMTOneChannel) mChannelListView
						.getItemAtPosition(index);

				if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
					setCurrentChannel(itemChannel, position,
							false,false, true);
				} else {
					// Multi
					setChannelDrop(itemChannel, position);
				}

				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			
			break;
			
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_CHANNEL_MOVE:
			
			// Hover preview. For example, moving from region 1 to region 2 while the audio region
			// is 0 clears right-top and borders left-bottom. Any step that would touch the audio
			// region is skipped so its highlight stays.
			if( mPrevMovePosition != position )
			{
				if( mPrevMovePosition != mInfoMng.mChannelRegion )
					HideMainViewWithoutSound(mInfoMng.mViewMode, mPrevMovePosition);
				
				if( position != mInfoMng.mChannelRegion )
					ShowMainViewWithoutSound(mInfoMng.mViewMode, position);
				
				mPrevMovePosition = position;
			}
			break;
		}
	}
	
	@Override
	public int onChannelListFindViewRegion(int x, int y)
	{
		if(mChannelIconCenterX == 0)
		{
			mChannelIconCenterX = getRelativeLeft(mImg_channel_rb) - mImageDrag.getWidth()/2;
			mChannelIconCenterY = getRelativeTop(mImg_channel_rb) - mImageDrag
					.getHeight()/2;
		}
		int nValue = 0;
		if (x < mChannelIconCenterX) 
		{
			// Left
			if (y < mChannelIconCenterY) 
			{
				// Top
				nValue = 0;
			} 
			else 
			{
				// Bottom
				nValue = 2;
			}
		} 
		else 
		{
			// Right
			if (y < mChannelIconCenterY) 
			{
				// Top
				nValue = 1;
			} 
			else 
			{
				// Bottom
				nValue = 3;
			}
		}
		
		return nValue;
	}
	
	/////////////////////////////////////////////////////
	// FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback 
	/////////////////////////////////////////////////////
	@Override
	public void onFavoriteChannelListItemClick(int position) {
	}

	@Override
	public void onFavoriteChannelListEvent(int nEvent, int position, int index) {
		switch (nEvent) {
		case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_SELECT: {
			DMTOneChannel item = (DMTOneChannel) mFavoriteChannelListView
					.getItemAtPosition(position);
			mFavoriteChannelListAdapter.setItemImage(item, mImageDrag);
		}
			break;

		case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_DOWN: {
			mHideHandler.removeCallbacks(mHideRunnable);
		}
			break;
		case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_CHANNEL_DROP:
			if (index != -1) {
				HideMainView();
				ShowMainView(mInfoMng.mViewMode, position);

				DMTOneChannel itemChannel = (DMTOneChannel) mFavoriteChannelListView
						.getItemAtPosition(index);

				if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
					setCurrentChannel(itemChannel, position,
							false, false,true);
				} else {
					// Multi
					setChannelDrop(itemChannel, position);
				}
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			
			break;
		}
	}
	
	@Override
	public int onFavoriteChannelListFindViewRegion(int x, int y)
	{
		// Same hit test and shared cache as onChannelListFindViewRegion.
		if(mChannelIconCenterX == 0)
		{
			mChannelIconCenterX = getRelativeLeft(mImg_channel_rb) - mImageDrag.getWidth()/2;
			mChannelIconCenterY = getRelativeTop(mImg_channel_rb) - mImageDrag
					.getHeight()/2;
		}
		
		int nValue = 0;
		if (x < mChannelIconCenterX) 
		{
			// Left
			if (y < mChannelIconCenterY) 
			{
				// Top
				nValue = 0;
			} 
			else 
			{
				// Bottom
				nValue = 2;
			}
		} 
		else 
		{
			// Right
			if (y < mChannelIconCenterY) 
			{
				// Top
				nValue = 1;
			} 
			else 
			{
				// Bottom
				nValue = 3;
			}
		}
		
		return nValue;
	}
	
	/////////////////////////////////////////////////////
	// MultiChannelListTouchListener.MultiChannelListTouchCallback 
	/////////////////////////////////////////////////////
	@Override
	public void onMultiChannelListItemClick(int position) {
	}

	@Override
	public void onMultiChannelListEvent(int nEvent, int position, int index) {
		switch (nEvent) {
		case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_SELECT: {
			DMTOneChannel item = (DMTOneChannel) mMultiChannelListView
					.getItemAtPosition(position);
			mMultiChannelListAdapter.setItemImage(item,
					mMultiImageDrag);
		}
			break;

		case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_DOWN: {
			mHideHandler.removeCallbacks(mHideRunnable);
		}
			break;
		case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_CHANNEL_DROP:
			if (index != -1) {
				HideMainView();
				ShowMainView(mInfoMng.mViewMode, position);
				DMTOneChannel itemChannel = (DMTOneChannel) mMultiChannelListView
						.getItemAtPosition(index);
				setCurrentChannel(itemChannel, position, false,
						true,true);
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			break;
		}
	}
	
	@Override
	public int onMultiChannelListFindViewRegion(int x, int y)
	{
		// Same hit test and shared cache as onChannelListFindViewRegion.
		if(mChannelIconCenterX == 0)
		{
			mChannelIconCenterX = getRelativeLeft(mImg_channel_rb) - mImageDrag.getWidth()/2;
			mChannelIconCenterY = getRelativeTop(mImg_channel_rb) - mImageDrag
					.getHeight()/2;
		}
		
		int nValue = 0;
		if (x < mChannelIconCenterX) 
		{
			// Left
			if (y < mChannelIconCenterY) 
			{
				// Top
				nValue = 0;
			} 
			else 
			{
				// Bottom
				nValue = 2;
			}
		} 
		else 
		{
			// Right
			if (y < mChannelIconCenterY) 
			{
				// Top
				nValue = 1;
			} 
			else 
			{
				// Bottom
				nValue = 3;
			}
		}
		
		return nValue;
	}

	/////////////////////////////////////////////////////
	// Channel Change Function
	/////////////////////////////////////////////////////
	private void setChannelImage(int nRegion, String imageName,String broadcastName)
	{
		// When no image exists for the name, the dummy image is drawn with the broadcast name over
		// it. A region outside 0..3 changes nothing.
		Drawable img;
		img = mImageManager.getDrawableWithChannelImageName(imageName);
		
		if( img != null )
		{
			switch (nRegion) {
			case 0:
				mImg_channel_lu.setImageDrawable(img);
				mTxt_channel_lu.setText(broadcastName);
				mTxt_channel_lu_noimage.setVisibility(View.GONE);
				break;
			case 1:
				mImg_channel_ru.setImageDrawable(img);
				mTxt_channel_ru.setText(broadcastName);
				mTxt_channel_ru_noimage.setVisibility(View.GONE);
				break;
			case 2:
				mImg_channel_lb.setImageDrawable(img);
				mTxt_channel_lb.setText(broadcastName);
				mTxt_channel_lb_noimage.setVisibility(View.GONE);
				break;
			case 3:
				mImg_channel_rb.setImageDrawable(img);
				mTxt_channel_rb.setText(broadcastName);
				mTxt_channel_rb_noimage.setVisibility(View.GONE);
				break;
			}
		}
		else
		{
			img = mImageManager.getDrawableDummy();
			
			switch (nRegion) {
			case 0:
				mImg_channel_lu.setImageDrawable(img);
				mTxt_channel_lu.setText(broadcastName);
				mTxt_channel_lu_noimage.setText(broadcastName);
				mTxt_channel_lu_noimage.setVisibility(View.VISIBLE);
				break;
			case 1:
				mImg_channel_ru.setImageDrawable(img);
				mTxt_channel_ru.setText(broadcastName);
				mTxt_channel_ru_noimage.setText(broadcastName);
				mTxt_channel_ru_noimage.setVisibility(View.VISIBLE);
				break;
			case 2:
				mImg_channel_lb.setImageDrawable(img);
				mTxt_channel_lb.setText(broadcastName);
				mTxt_channel_lb_noimage.setText(broadcastName);
				mTxt_channel_lb_noimage.setVisibility(View.VISIBLE);
				break;
			case 3:
				mImg_channel_rb.setImageDrawable(img);
				mTxt_channel_rb.setText(broadcastName);
				mTxt_channel_rb_noimage.setText(broadcastName);
				mTxt_channel_rb_noimage.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	public void setCurrentChannelDrawUI(int nRegion)
	{
		if( mInfoMng.mIsDemoMode )
		{
			// With fewer than four demo items all quadrants get the "unknown" image and a blank
			// name; otherwise the first four items fill the quadrants in order.
			if( mInfoMng.mDemoXMLItems.size() < 4 )
			{
				setChannelImage(0, "unknown", " ");
				setChannelImage(1, "unknown", " ");
				setChannelImage(2, "unknown", " ");
				setChannelImage(3, "unknown", " ");
			}
			else
			{
				DMTDemoXMLItem pItem0 = mInfoMng.mDemoXMLItems.get(0);
				DMTDemoXMLItem pItem1 = mInfoMng.mDemoXMLItems.get(1);
				DMTDemoXMLItem pItem2 = mInfoMng.mDemoXMLItems.get(2);
				DMTDemoXMLItem pItem3 = mInfoMng.mDemoXMLItems.get(3);
				
				setChannelImage(0, pItem0.mImageName, pItem0.mBroadcastName);
				setChannelImage(1, pItem1.mImageName, pItem1.mBroadcastName);
				setChannelImage(2, pItem2.mImageName, pItem2.mBroadcastName);
				setChannelImage(3, pItem3.mImageName, pItem3.mBroadcastName);
			}
			
			mLayout_multi.setVisibility(View.VISIBLE);
			mLayout_single.setVisibility(View.GONE);
		}
		else if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) 
		{
			Drawable img = mImageManager
					.getDrawableWithChannelImageName(mInfoMng.mCurChannel.channel.channelImageName);
			
			if( img != null )
			{
				mImg_channel.setImageDrawable(img);
				mTxt_channel
						.setText(mInfoMng.mCurChannel.channel.channelNameTotal);
				mTxt_channel_noimage.setVisibility(View.GONE);
			}
			else
			{
				img = mImageManager.getDrawableDummy();
				mImg_channel.setImageDrawable(img);
				mTxt_channel
						.setText(mInfoMng.mCurChannel.channel.channelNameTotal);
				mTxt_channel_noimage.setText(mInfoMng.mCurChannel.channel.channelNameTotal);
				mTxt_channel_noimage.setVisibility(View.VISIBLE);
			}
			mLayout_single.setVisibility(View.VISIBLE);
			mLayout_multi.setVisibility(View.GONE);
		} 
		else 
		{
			setChannelImage(0, mInfoMng.mCurChannelMulti.channelLU.channelImageName,
					mInfoMng.mCurChannelMulti.channelLU.channelNameTotal);
			setChannelImage(1, mInfoMng.mCurChannelMulti.channelRU.channelImageName,
					mInfoMng.mCurChannelMulti.channelRU.channelNameTotal);
			setChannelImage(2, mInfoMng.mCurChannelMulti.channelLB.channelImageName,
					mInfoMng.mCurChannelMulti.channelLB.channelNameTotal);
			setChannelImage(3, mInfoMng.mCurChannelMulti.channelRB.channelImageName,
					mInfoMng.mCurChannelMulti.channelRB.channelNameTotal);
			
			mLayout_multi.setVisibility(View.VISIBLE);
			mLayout_single.setVisibility(View.GONE);
		}

		// Every path ends by re-highlighting the audio region, including single mode, where the
		// highlight lands on the hidden multi layer.
		setCurrentAudioUI(nRegion);
	}

	/**
	 * Updates the model first, then the screen, then playback. A whole mosaic replaces
	 * mCurChannelMulti. A single channel replaces the current channel in single mode or one
	 * quadrant in multi mode. With bCheckSameChannel an identical selection returns early, and an
	 * out-of-range quadrant returns before anything is drawn or sent.
	 */
	public void setCurrentChannel(DMTOneChannel item, int nRegion,
			boolean bNeedMosaicStop,boolean bNeedMosaicPlay, boolean bCheckSameChannel) {
		
		if (item.multiChannel) {

			if( bCheckSameChannel )
			{
				if( mInfoMng.mCurChannelMulti.isEqualChannels(item) )
					return;
			}
				
			mInfoMng.mCurChannelMulti.copy(item);
		} 
		else {
			// Single
			if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) 
			{
				if( bCheckSameChannel )
				{
					if( mInfoMng.mCurChannel.isEqualChannels(item) )
						return;
				}
				
				mInfoMng.mCurChannel.channel.copy(item.channel);
			}
			else
			{
				// Multi: l t, r t, l b, r b
				switch (nRegion) {
				case 0:
					mInfoMng.mCurChannelMulti.channelLU.copy(item.channel);
					break;
				case 1:
					mInfoMng.mCurChannelMulti.channelRU.copy(item.channel);
					break;
				case 2:
					mInfoMng.mCurChannelMulti.channelLB.copy(item.channel);
					break;
				case 3:
					mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
					break;
				default:
					return;
				}
			}
		}

		setCurrentChannelDrawUI(nRegion);

		// Command Service
		if( bNeedMosaicStop )
		{
			mbAutoPlayChannel = true;
			mCommandManager.sendDoMosaicStopWithLastIP(mInfoMng.mLastIP);
		}
		else if( bNeedMosaicPlay )
		{
			onPlayEngineCallBack(0);
			
			try {
				mChromeCastControlCenter.stopCastMediaAndMosaicPlay();
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			} catch (CastException e) {
				e.printStackTrace();
			}
		}
		else
		{
			onPlayEngineCallBack(0);
			try {
				mChromeCastControlCenter.stopCastMediaAndSinglePlay();
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			} catch (CastException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stages a single channel into one quadrant of mCurMosaicMulti and redraws only that quadrant.
	 * Single mode and whole-mosaic items are ignored. For example a drop on region 3 replaces
	 * channelRB, while mCurChannelMulti is unchanged until the controls hide.
	 */
	public void setChannelDrop(DMTOneChannel item, int nRegion) {

		if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
			return;
		if (item.multiChannel) {
			return;
		} 
		else {
			// Multi: l t, r t, l b, r b
			switch (nRegion) {
			case 0:
				
				mCurMosaicMulti.channelLU.copy(item.channel);
				setChannelImage(0, mCurMosaicMulti.channelLU.channelImageName,
						mCurMosaicMulti.channelLU.channelNameTotal);
				break;
				
			case 1:
				
				mCurMosaicMulti.channelRU.copy(item.channel);
				setChannelImage(1, mCurMosaicMulti.channelRU.channelImageName,
						mCurMosaicMulti.channelRU.channelNameTotal);
				break;
				
			case 2:
				mCurMosaicMulti.channelLB.copy(item.channel);
				setChannelImage(2, mCurMosaicMulti.channelLB.channelImageName,
						mCurMosaicMulti.channelLB.channelNameTotal);
				break;
				
			case 3:
				mCurMosaicMulti.channelRB.copy(item.channel);
				setChannelImage(3, mCurMosaicMulti.channelRB.channelImageName,
						mCurMosaicMulti.channelRB.channelNameTotal);
				break;
			default:
				return;
			}
			
			mCurMosaicMultiModified = true;
		}
	}
	
	/////////////////////////////////////////////////////
	// view management
	/////////////////////////////////////////////////////
	private ImageView mBackgroundImage;
	private TextView mBtnBack;

	/////////////////////////////////////////////////////
	// fields for Video Cast(android sdk api)
	/////////////////////////////////////////////////////
	private OnVideoCastControllerListener mListener;
	private int mStreamType;
	private VideoCastManager mCastManager;
	private float mVolumeIncrement;
	private VideoCastControllerFragment mVideoCastControllerFragment;

	@Override
	public void setImage(Bitmap bitmap) {
	}

	@Override
	public void setTitle(String text) {
		// A null title is shown as empty text.
		if (text == null) {
			text = "";
		}
		mLine1.setText(text);
	}

	@Override
	public void setSubTitle(String text) {
	}

	@Override
	public void updateSeekbar(int position, int duration) {
	}

	@Override
	public void showLoading(boolean visible) {
	}

	@Override
	public void setPlaybackStatus(int state) {
		// Playing, paused and idle all show the "casting to" line with the device name; buffering
		// shows the loading text; other states leave the line unchanged.
		switch (state) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			log.d("setPlaybackStatus(): PLAYER_STATE_PLAYING");
			mLine1.setText(getString(R.string.ccl_casting_to_device,
					mCastManager.getDeviceName()));
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			log.d("setPlaybackStatus(): PLAYER_STATE_PAUSED");
			mLine1.setText(getString(R.string.ccl_casting_to_device,
					mCastManager.getDeviceName()));
			break;
		case MediaStatus.PLAYER_STATE_IDLE:
			log.d("setPlaybackStatus(): PLAYER_STATE_IDLE");
			mLine1.setText(getString(R.string.ccl_casting_to_device,
					mCastManager.getDeviceName()));
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			log.d("setPlaybackStatus(): PLAYER_STATE_BUFFERING");
			mLine1.setText(getString(R.string.ccl_loading));
			break;
		default:
			break;
		}
	}

	@Override
	public void setOnVideoCastControllerChangedListener(
			OnVideoCastControllerListener listener) {
		mListener = listener;
	}

	@Override
	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	@Override
	public void updateControllersStatus(boolean enabled) {
	}

	@Override
	public void closeActivity() {
		// Used by the back button in the action bar and by onCreate when the extras are missing;
		// stop errors are printed and the activity finishes anyway.
		try {
			doStopCasting();
		} catch (CastException e) {
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		
		finish();
	}

	@Override
	public void adjustControllersForLiveStream(boolean isLive) {
	}

	@Override
	public void setClosedCaptionState(int status) {
	}

	@Override
	public void setNextPreviousVisibilityPolicy(int policy) {
	}

	@Override
	public void onQueueItemsUpdated(int queueLength, int position) {
	}
	
	/////////////////////////////////////////////////////
	// Command Service
	/////////////////////////////////////////////////////
	ChromeCastControlCenter mChromeCastControlCenter = null;

	@Override
	public void onPlayEngineCallBack(int nState) {
		switch (nState) {
		case 0:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_LOADING");
			protectChannelChange(true);
			break;
		case 1:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_PLAY");
			protectChannelChange(false);
			break;
		case 2:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_STOP");
			break;
		case 3:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_PAUSE");
			break;
		case 5:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_PREPARE_COMPLETE");
			break;
		case 6:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_PLAY_COMPLETE");
			protectChannelChange(false);
			break;
		case 7:
			log.d("SeTVCastControllerActivity onPlayEngineCallBack -- PLAYER_ERROR");
			break;
		}
	}

	@Override
	public void onVideoCastControlCenterCallback(int nType) {
		switch( nType )
		{
		case 3:
			log.d("CHROMECASTCALLBACK_STOPPED_AND_SINGLEPLAY --->");
			goVideoPlayback();
			break;
			
		case 4:
			log.d("CHROMECASTCALLBACK_STOPPED_AND_MOSAICPLAY --->");
			// The 300 ms pause runs on a separate thread so the UI thread is not blocked. That
			// thread reads mInfoMng and mCommandManager directly.
			new Thread()
			{
				@Override
				public void run()
				{
					try {
						mChromeCastControlCenter.startCastDummyMedia();
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
					} catch (NoConnectionException e) {
						e.printStackTrace();
					} catch (CastException e) {
						e.printStackTrace();
					}
					
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The command carries the audio region, then, for each quadrant in the order
					// left-top, right-top, left-bottom, right-bottom, its physical, program, major
					// and minor numbers.
					mCommandManager.
					sendDoMosaicPlayWithLastIP(mInfoMng.mLastIP, mInfoMng.mChannelRegion,
							mInfoMng.mCurChannelMulti.channelLU.channelPhysicalNumber,
							mInfoMng.mCurChannelMulti.channelLU.channelProgramNumber,
							mInfoMng.mCurChannelMulti.channelLU.channelMajorNumber,
							mInfoMng.mCurChannelMulti.channelLU.channelMinorNumber,
							mInfoMng.mCurChannelMulti.channelRU.channelPhysicalNumber,
							mInfoMng.mCurChannelMulti.channelRU.channelProgramNumber,
							mInfoMng.mCurChannelMulti.channelRU.channelMajorNumber,
							mInfoMng.mCurChannelMulti.channelRU.channelMinorNumber,
							mInfoMng.mCurChannelMulti.channelLB.channelPhysicalNumber,
							mInfoMng.mCurChannelMulti.channelLB.channelProgramNumber,
							mInfoMng.mCurChannelMulti.channelLB.channelMajorNumber,
							mInfoMng.mCurChannelMulti.channelLB.channelMinorNumber,
							mInfoMng.mCurChannelMulti.channelRB.channelPhysicalNumber,
							mInfoMng.mCurChannelMulti.channelRB.channelProgramNumber,
							mInfoMng.mCurChannelMulti.channelRB.channelMajorNumber,
							mInfoMng.mCurChannelMulti.channelRB.channelMinorNumber);
				}
			}.start();
				
			break;
		}
	}
}
