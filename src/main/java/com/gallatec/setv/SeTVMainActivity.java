/*
 * Runs the main viewing screen, which plays either one TV channel or a four-region mosaic on a
 * SurfaceView, lets the user drag channels from sliding lists onto regions, adjusts volume and
 * brightness by scrolling, and hands playback to DMR or cast devices. Most state lives in the
 * shared DMTInfoManager and is changed in place. A channel change usually runs setCurrentChannel,
 * then a DMTCommandManager request, then a reply in DMTCommandManagerUpdateHandler, and then
 * goVideoPlayback or handleUIMosaicPlay, which start the stream in VideoControlCenter. Four-view
 * drag edits collect in mCurMosaicMulti and are sent when the system UI hides. Startup runs
 * onCreate, initView and initData, then a DMTStartupSequence whose handler refreshes the lists.
 */
package com.gallatec.setv;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.setv.adapter.ChannelListAdapter;
import com.gallatec.setv.adapter.FavoriteChannelListAdapter;
import com.gallatec.setv.adapter.MultiChannelListAdapter;
import com.gallatec.setv.adapter.UPnPDeviceAdapter;
import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.DMTDownloadManager;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;
import com.gallatec.setv.data.DMTStartupSequence;
import com.gallatec.setv.data.DOMParserTextXML;
import com.gallatec.setv.server.IDeviceChangeListener;
import com.gallatec.setv.server.SeTVDevice;
import com.gallatec.setv.upnp.DMRDeviceBrocastFactory;
import com.gallatec.setv.upnp.DMSDeviceBrocastFactory;
import com.gallatec.setv.util.CommonUtil;
import com.gallatec.setv.util.LogFactory;
import com.gallatec.setv.util.SystemUiHider;
import com.gallatec.setv.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;

/**
 * Acts as the listener for many UI sources on this screen: button clicks, the three channel-list
 * drag listeners, the video player, device discovery and the three dialogs. The Handler fields are
 * created while the activity is constructed on the main thread. Every posted runnable and every
 * command or startup message is therefore processed there, and each of them may touch views
 * directly.
 */
public class SeTVMainActivity extends ActionBarActivity
        implements IDeviceChangeListener, IDeviceSelectDialogDoneListener, View.OnClickListener, VideoControlCenter.VideoControlCenterCallback,
        ChannelListTouchListener.ChannelListTouchCallback, FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback,
        MultiChannelListTouchListener.MultiChannelListTouchCallback, ISystemSettingDialogListener, ServerMessageFragment.IServerMessageDialogDoneListener {
    private static final CommonLog log = LogFactory.createLog();

    /**
     * Fallback action bar height in dp. getActionBarHeight converts it when no height is cached;
     * at a density of 1.5 it becomes 96 px.
     */
    private static final int ACTIONBAR_HEIGHT_DP = 64;

    private static final boolean TOGGLE_ON_CLICK = true;

    private static final int HIDER_FLAGS = 6;

    /**
     * Controls the system bars. The visibility listener set up in onCreate slides the channel list
     * in or out and commits pending mosaic edits, so hiding the bars through HideAllUIControl has
     * effects beyond the bars.
     */
    private SystemUiHider mSystemUiHider;

    /**
     * Delay before HideAllUIControl runs after the last interaction; delayedHide restarts it on
     * every touch, click or drop.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Longer delay used after an audio-region or mosaic request, so the loading indicator and the
     * controls stay up while the server answers.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO = 6000;

    /**
     * Floating image shown under the finger while dragging. The full and favorite list listeners
     * share this one view, and the multi list gets its own view on the next line.
     */
    private View mImageDrag = null;
    private View mMultiImageDrag = null;

    /**
     * Region last highlighted during a drag move, -1 before the first move. A move only redraws
     * when the region under the finger differs from it.
     */
    private int mPrevMovePosition = -1;

    /**
     * Containers of the three sliding channel lists. ShowChannelListView and HideChannelListView
     * pick one of them from the view mode and mInfoMng.mChannelSwitch.
     */
    private View mChannelLayoutChannel;
    private View mChannelLayoutFavorite;
    private View mChannelLayoutMulti;
    /**
     * Overlays for the single view and the four mosaic quadrants. Regions 0 to 3 map to LT, RT,
     * LB, RB here, and to the mosaic slots channelLU, channelRU, channelLB, channelRB.
     */
    private View mLayoutMainSingle;
    private View mLayoutMainLT;
    private View mLayoutMainRT;
    private View mLayoutMainLB;
    private View mLayoutMainRB;
    private View mChannelLayoutCur = null;
    private View mLayoutMainCur = null;

    private SeTVDevice mSeTVDevice;
    private Device mDMSDevice;
    /**
     * Border drawn around the region whose audio is selected; the transparent one clears it when
     * regions are hidden.
     */
    private Drawable mLayoutBorder;
    private Drawable mLayoutBorderTransparent;

    // dms / dmr
    private DMSDeviceBrocastFactory mDMSBrocastFactory;
    /**
     * Together with the DMS factory declared just above, discovers devices. Listeners are
     * registered in onResume and removed in onPause, and both factories stay null in demo mode.
     */
    private DMRDeviceBrocastFactory mDMRBrocastFactory;
    /**
     * Backs the DMR picker dialog; updateDeviceList refills it from SeTVDevice whenever devices
     * change.
     */
    private UPnPDeviceAdapter mDMRDevAdapter = null;

    /**
     * Application-wide state shared with other screens: view mode, selected region, current single
     * and mosaic channels, channel lists and close reason. Methods here change its fields in
     * place, and onDestroy persists it with save().
     */
    private DMTInfoManager mInfoMng = null;

    private SurfaceView mSurfaceView;

    private ChannelListView mChannelListView;
    private FavoriteChannelListView mFavoriteChannelListView;
    private MultiChannelListView mMultiChannelListView;

    private ChannelListAdapter mChannelListAdapter;
    private FavoriteChannelListAdapter mFavoriteChannelListAdapter;
    private MultiChannelListAdapter mMultiChannelListAdapter;
    private ImageButton mChannelListLeft;
    private ImageButton mChannelListRight;
    private ImageButton mFavoriteChannelListLeft;
    private ImageButton mFavoriteChannelListRight;
    private ImageButton mMultiChannelListLeft;
    private ImageButton mMultiChannelListRight;
    private ImageButton mBtnDMRSearch;
    private ImageButton mBtnChannelMode;
    private ImageButton mBtnFavorite;
    private ImageButton mBtnSetting;
    private SeekBar	mSeekbarSync;

    public View mAnimViewLoading;
    public AnimationDrawable mAnimDrawableLoading;
    public View mAnimViewVolume;
    public View mAnimViewBright;

    /**
     * Slide duration for the channel list animations, read from resources in onCreate.
     */
    private int mShortAnimTime;

    /**
     * Stays null in demo mode, because initData only fetches it outside demo.
     */
    private DMTCommandManager mCommandManager = null;
    ChromeCastControlCenter mChromeCastControlCenter = null;
    VideoControlCenter mVideoControlCenter = null;
    ChannelListTouchListener mChannelListTouchListener = null;
    FavoriteChannelListTouchListener mFavoriteChannelListTouchListener = null;
    MultiChannelListTouchListener mMultiChannelListTouchListener = null;

    /**
     * Values of mInfoMng.mChannelSwitch. With 0 the full list shows in both view modes. With 1 the
     * favorite list shows in single view and the saved-mosaic list shows in four view.
     */
    public static final int CHANNELLISTMODE_ALL = 0;// all channel list
    public static final int CHANNELLISTMODE_FAV = 1;// favorite channel list

    /**
     * Current volume and brightness as 0 to 100 percent. They seed the overlays and are the base
     * that setProgressVolume and setProgressBright add scroll offsets to.
     */
    public int mPercentVolumeCur = 0;
    public int mPercentBrightCur = 0;
    /**
     * Which center overlay is showing, one of the CONTROL_ values. showCenterControl uses it to
     * hide the previous overlay and to skip a redundant show.
     */
    public int mCurCenterControl = CONTROL_NONE;
    public TextView mAnimTextViewBright = null;
    public TextView mAnimTextViewVolume = null;
    public VerticalProgressBar mProgressBright;
    public VerticalProgressBar mProgressVolume;
    public View mViewPanelBright = null;
    public View mViewPanelVolume = null;
    /**
     * Brightness mode found at start. onDestroy switches back to automatic only if it was
     * automatic, which undoes the switch to manual made by setControlBright.
     */
    public int mPreviousBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

    /**
     * When hiding, CONTROL_ALL clears the volume and brightness overlays but leaves the loading
     * animation alone.
     */
    private static final int CONTROL_NONE = 0;
    private static final int CONTROL_VOLUME = 1;
    private static final int CONTROL_BRIGHT = 2;
    private static final int CONTROL_LOADING = 3;
    private static final int CONTROL_ALL = 10;

    /**
     * Working copy of the four-region layout, which drag drops in four view edit through
     * setChannelDrop. mCurMosaicMultiModified marks unsent edits; when the controls hide, the
     * visibility listener compares this copy with mInfoMng.mCurChannelMulti and sends it if they
     * differ.
     */
    private DMTOneChannel mCurMosaicMulti = null;
    private boolean mCurMosaicMultiModified = false;

    /**
     * Root around the surface; onCreate gives it the VideoControlCenter.
     */
    private SurfaceViewRootLayout mSurfaceViewRootLayout = null;
    private SurfaceHolder mHolder = null;

    /**
     * Startup loader and the handler that receives its progress messages. InitStartupSequence
     * recreates both, and CloseStartupSequence clears them.
     */
    DMTStartupSequence mStartupSequence = null;
    DMTStartUpSequenceUpdateHandler mDMTStartupSequenceUpdateHandler = null;
    DMTCommandManagerUpdateHandler mDMTCommandManagerUpdateHandler = null;

    /**
     * True until the first setCurrentChannel call, which always sends a mosaic stop first,
     * whatever its flags say.
     */
    private boolean mbFirstTimePlayRequestToServer = true;
    /**
     * Set just before a mosaic stop is sent. handleUIMosaicStop clears it and replays the current
     * channel, which turns stop-then-play into two server round trips.
     */
    private boolean mbAutoPlayChannel = false;
    /**
     * Set before the mosaic is stopped when a DMR device is chosen in four view;
     * handleUIMosaicStop then opens SeTVDMCControlActivity.
     */
    private boolean mbPlayDMR = false;

    /**
     * Set on every onPause and cleared in onDestroy. onPause has stopped local playback, so the
     * next onResume sees this flag and requests the current channel again.
     */
    private boolean mbPausedForSystemSleep = false;
    /**
     * Guards that keep each dialog from opening twice; the matching done or cancel callbacks clear
     * them.
     */
    private boolean mbShowDMRSearchDialog = false;
    private boolean mbShowSystemSettingDialog = false;
    private boolean mbServerMessageDialog = false;
    /**
     * True after a server stop command painted the surface black; the next successful start makes
     * it transparent again.
     */
    private boolean mbSurfaceViewBlackScreen = false;
    /**
     * Mirrors the last argument given to protectChannelChange.
     */
    private boolean mbProtectChannelChange = false;

    /**
     * The overlays show 0 to 15 steps while the progress bars run 0 to 1000. For example, 60
     * percent is progress 600 and step 9.
     */
    private static final int MAX_STEP_VOLUME = 15;
    private static final int MAX_STEP_BRIGHT = 15;
    private static final int CONTROL_PROGRESS_MAX = 1000;

    /**
     * Reads the platform status_bar_height dimension. getIdentifier returns 0 when no such
     * resource exists, and the height then stays 0. onCreate uses the result as the custom action
     * bar's top margin, because the window is laid out under the status bar.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Multiplies dp by the display density and rounds; 64 dp at density 2.75 gives 176 px.
     */
    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Cached action bar height in pixels, where 0 means unknown. getActionBarHeight fills it with
     * the 64 dp fallback on first use.
     */
    private int mActionBarHeight = 0;
    public int getActionBarHeight() {
        if (mActionBarHeight == 0)
            mActionBarHeight = dpToPx(ACTIONBAR_HEIGHT_DP);

        return mActionBarHeight;
    }

    /**
     * Logs the density bucket for debugging only. onCreate calls it only when CommonLog.isDebug is
     * set, and nothing is stored.
     */
    private void checkDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                log.d("DisplayMetrics.DENSITY_LOW");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                log.d("DisplayMetrics.DENSITY_MEDIUM");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                log.d("DisplayMetrics.DENSITY_HIGH");
                break;
            case DisplayMetrics.DENSITY_TV:
                log.d("DisplayMetrics.DENSITY_TV");
                break;
            case DisplayMetrics.DENSITY_280:
                log.d("DisplayMetrics.DENSITY_280");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                log.d("DisplayMetrics.DENSITY_XHIGH");
                break;
            case DisplayMetrics.DENSITY_400:
                log.d("DisplayMetrics.DENSITY_400");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                log.d("DisplayMetrics.DENSITY_XXHIGH");
                break;
            case DisplayMetrics.DENSITY_560:
                log.d("DisplayMetrics.DENSITY_560");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                log.d("DisplayMetrics.DENSITY_XXXHIGH");
                break;
            default:
                log.d("density unknown");
                break;
        }
    }

    // ADMOB
    boolean m_bCanViewAdView = false;
    /**
     * Banner view, looked up only when onCreate decides that m_bCanViewAdView is true. Otherwise
     * it stays null, and that is why every lifecycle call on it checks the flag first.
     */
    com.google.android.gms.ads.AdView mAdView = null;
    /**
     * The order matters here. The window flags come before the content view, and mInfoMng is
     * fetched before any demo check. initView finds the views before initData attaches adapters
     * and shows the loading overlay. The startup sequence begins last, once the adapters and
     * mCurMosaicMulti that its handler touches exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the window extend under the status bar, so the action bar view below
        // gets a top margin equal to the status bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setv_main);

        mInfoMng = SeTVApplication.getInstance().getInfoManager();

        if (CommonLog.isDebug) {
            checkDensity();
        }

        // Allocated before the startup sequence starts, because that sequence's channel-list
        // message copies the shared mosaic into it.
        mCurMosaicMulti = new DMTOneChannel();

        // Save Original Brightness Mode
        try {
            // Saved before any scroll can force manual mode, so onDestroy knows whether to restore
            // automatic brightness. If the setting is missing, the default manual value stays.
            mPreviousBrightnessMode = CommonUtil.getCurrentBrightnessMode(this);
        } catch (Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }

        ActionBar actionBar = getSupportActionBar();

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_main_layout, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // The custom view fills the bar, with a 30 px gap on the right and the status bar height
        // on top.
        lp.leftMargin = 0;
        lp.rightMargin = 30;
        lp.topMargin = getStatusBarHeight();

        actionBar.setCustomView(mCustomView, lp);
        actionBar.setDisplayShowCustomEnabled(true);

        // Before the first layout pass getHeight() is 0. That leaves the cache empty, so
        // getActionBarHeight falls back to 64 dp.
        mActionBarHeight = mCustomView.getHeight();

        // Taps on the bar and on the list container reach onClick. If their ids match none of its
        // button cases, they only restart the auto-hide timer.
        mCustomView.setOnClickListener(this);

        final View mainLayoutListView = findViewById(R.id.main_layout_listview);
        mainLayoutListView.setOnClickListener(this);

        mSurfaceView = (SurfaceView)findViewById(R.id.main_surfaceview);

        mSurfaceViewRootLayout = (SurfaceViewRootLayout)findViewById(R.id.main_surfaceview_rootlayout);

        // The holder is handed to VideoControlCenter, which renders into this surface.
        mHolder = mSurfaceView.getHolder();

        // for demo
        if (mInfoMng.mIsDemoMode)
        {
            // Demo mode hides the channel lists and forces four view.
            mainLayoutListView.setVisibility(View.INVISIBLE);
            mInfoMng.mViewMode = DMTInfoManager.VIEWMODE_FOUR;
        }

        mShortAnimTime = getResources().getInteger(R.integer.setv_animation_time);
        // A device without a permanent menu key is taken to have on-screen navigation keys, which
        // SystemUiHider then also hides.
        final boolean hasVirtualKeys = !(ViewConfiguration.get(this).hasPermanentMenuKey());

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        mSystemUiHider = SystemUiHider.getInstance(this, mSurfaceView, HIDER_FLAGS);
        // setup runs before the listener is attached and before any show or hide call.
        mSystemUiHider.setup();

        mSystemUiHider.setHasVirtualKeys(hasVirtualKeys);

        // Slides the list container along with the system bars. When the bars show, it highlights
        // the active region again and schedules a hide. When they hide, it sends any pending
        // mosaic drag edits to the server.
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            // Cached values.
            int nChannellistTopY = 0;
            // Cached on the first change, because layout positions are only known after layout. A
            // value of 0 means not yet measured, so a real 0 is read again each time.
            int nChannellistBottomY = 0;

            @Override
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onVisibilityChange(boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    // If the ViewPropertyAnimator API is available
                    // (Honeycomb MR2 and later), use it to slide the
                    // channel list in or out.
                    if (nChannellistTopY == 0)
                        nChannellistTopY = getActionBarHeight();

                    if (nChannellistBottomY == 0)
                        nChannellistBottomY = mainLayoutListView.getBottom();

                    ViewPropertyAnimator objAni = mainLayoutListView.animate();

                    // When shown, the list sits just below the action bar. When hidden, it moves
                    // up by three times its bottom edge; for example, a bottom of 300 gives -900,
                    // well clear of the screen.
                    objAni.translationY(visible ? nChannellistTopY : -(nChannellistBottomY*3));    // top or bottom
                    objAni.setDuration(mShortAnimTime);
                    objAni.start();
                } else {
                    // If the ViewPropertyAnimator APIs aren't
                    // available, simply show or hide the in-layout UI
                    // controls.
                    mainLayoutListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
                // Showing highlights the active region again. ShowMainView itself restarts the
                // hide timer, and the delayedHide that follows restarts it once more.
                if (visible)
                {
                    ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);
                    // Schedule a hide().
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }

                // On hide, pending drops are committed. A changed layout is copied into the shared
                // mosaic, and PLAYER_LOADING disables the surface and the lists. Local playback
                // stops, and all sixteen tuning numbers for LU, RU, LB and RB go out with the
                // selected audio region. The server's MSGCMD_UI_RES_MOSAIC_PLAY reply then starts
                // the stream in handleUIMosaicPlay.
                if (!visible && mCurMosaicMultiModified)
                {
                    mCurMosaicMultiModified = false;

                    if (!mInfoMng.mCurChannelMulti.isEqualChannels(mCurMosaicMulti))
                    {
                        mInfoMng.mCurChannelMulti.copy(mCurMosaicMulti);
                        onPlayEngineCallBack(PLAYER_LOADING);
                        mVideoControlCenter.stopPlayMedia();

                        mCommandManager.sendDoMosaicPlayWithLastIP(mInfoMng.mLastIP
                                , mInfoMng.mChannelRegion
                                , mInfoMng.mCurChannelMulti.channelLU.channelPhysicalNumber
                                , mInfoMng.mCurChannelMulti.channelLU.channelProgramNumber
                                , mInfoMng.mCurChannelMulti.channelLU.channelMajorNumber
                                , mInfoMng.mCurChannelMulti.channelLU.channelMinorNumber
                                , mInfoMng.mCurChannelMulti.channelRU.channelPhysicalNumber
                                , mInfoMng.mCurChannelMulti.channelRU.channelProgramNumber
                                , mInfoMng.mCurChannelMulti.channelRU.channelMajorNumber
                                , mInfoMng.mCurChannelMulti.channelRU.channelMinorNumber
                                , mInfoMng.mCurChannelMulti.channelLB.channelPhysicalNumber
                                , mInfoMng.mCurChannelMulti.channelLB.channelProgramNumber
                                , mInfoMng.mCurChannelMulti.channelLB.channelMajorNumber
                                , mInfoMng.mCurChannelMulti.channelLB.channelMinorNumber
                                , mInfoMng.mCurChannelMulti.channelRB.channelPhysicalNumber
                                , mInfoMng.mCurChannelMulti.channelRB.channelProgramNumber
                                , mInfoMng.mCurChannelMulti.channelRB.channelMajorNumber
                                , mInfoMng.mCurChannelMulti.channelRB.channelMinorNumber);
                        showCenterControl(CONTROL_LOADING,true);
                        delayedHide(AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO);
                    }
                    else
                    {
                        // If the layout is unchanged, only the audio is switched, and only when
                        // the region the command manager last selected differs from the
                        // highlighted one. Here the loading overlay alone times out after 6 s, not
                        // the whole control set.
                        if (mCommandManager.mnMosaicAudioChannel != mInfoMng.mChannelRegion)
                        {
                            mCommandManager.sendDoSelectAudioWithLastIP(mInfoMng.mLastIP, mInfoMng.mChannelRegion);
                            showCenterControl(CONTROL_LOADING,true);
                            delayedHideLoading(AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO);
                        }
                    }
                }
            }
        });

        // An empty listener still marks the surface clickable; the real tap handling is in the
        // touch listener set next.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The listener's third argument is one eighth of the display width, which is 135 px on a
        // 1080 px wide screen.
        final Point displaySize = Utils.getDisplaySize(this);
        mSurfaceView.setOnTouchListener(new SeTVSurfaceViewTouchListner(this, mSurfaceView, displaySize.x/8) {
            // A swipe toggles the view mode. From single view it returns to four view and requests
            // the whole mosaic. From four view, the channel in region nValue becomes the single
            // channel and the mosaic is stopped first; handleUIMosaicStop then issues the single
            // play. The hide calls must run before mViewMode changes, because HideChannelListView
            // and HideMainView choose their views from the current mode.
            @Override
            public boolean onSwipeChannelRegion(int nValue) { // Region
                if(!mInfoMng.mIsDemoMode)
                {
                    if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
                    {
                        mVideoControlCenter.stopPlayMedia();

                        HideChannelListView();
                        HideMainView();

                        ShowChannelListView(DMTInfoManager.VIEWMODE_FOUR);
                        ShowMainView(DMTInfoManager.VIEWMODE_FOUR, mInfoMng.mChannelRegion);

                        mInfoMng.mViewMode = DMTInfoManager.VIEWMODE_FOUR;

                        setCurrentChannel(mInfoMng.mCurChannelMulti, mInfoMng.mChannelRegion, false, true, false);
                        updateFavoriteButtonStatus();
                    }
                    else
                    {
                        mVideoControlCenter.stopPlayMedia();

                        HideChannelListView();
                        HideMainView();

                        // Regions 0 to 3 map to the LU, RU, LB and RB slots. Any other value keeps
                        // the previous single channel and region.
                        switch (nValue)
                        {
                            case 0:
                                mInfoMng.mCurChannel.channel.copy(mInfoMng.mCurChannelMulti.channelLU);
                                mInfoMng.mChannelRegion = 0;
                                break;
                            case 1:
                                mInfoMng.mCurChannel.channel.copy(mInfoMng.mCurChannelMulti.channelRU);
                                mInfoMng.mChannelRegion = 1;
                                break;
                            case 2:
                                mInfoMng.mCurChannel.channel.copy(mInfoMng.mCurChannelMulti.channelLB);
                                mInfoMng.mChannelRegion = 2;
                                break;
                            case 3:
                                mInfoMng.mChannelRegion = 3;
                                mInfoMng.mCurChannel.channel.copy(mInfoMng.mCurChannelMulti.channelRB);
                                break;
                        }

                        ShowChannelListView(DMTInfoManager.VIEWMODE_SINGLE);
                        ShowMainView(DMTInfoManager.VIEWMODE_SINGLE, nValue);
                        mInfoMng.mViewMode = DMTInfoManager.VIEWMODE_SINGLE;

                        // bNeedMosaicStop is true, so the stop goes out now and the single play
                        // follows once the stop reply arrives.
                        setCurrentChannel(mInfoMng.mCurChannel, 0, true, false, false);
                        updateFavoriteButtonStatus();
                    }

                    // Shown for both directions. CONTROL_ALL does not clear it, so the auto-hide
                    // scheduled next leaves it up.
                    showCenterControl(CONTROL_LOADING, true);
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }

                return true;
            }

            // Scrolls on the left change the volume, and scrolls on the right change the
            // brightness. nOffset is added to a 0 to 1000 progress value. For example, at 50
            // percent an offset of +100 gives 600, which shows as step 09 and is stored as 60
            // percent.
            @Override
            public boolean onScrollControl(boolean bLeft, int nOffset) { // Volume Bright
                if (bLeft) {
                    if (mCurCenterControl != CONTROL_VOLUME) {
                        showCenterControl(CONTROL_VOLUME, true);
                    }

                    setControlVolume(nOffset);
                } else {
                    if (mCurCenterControl != CONTROL_BRIGHT) {
                        showCenterControl(CONTROL_BRIGHT, true);
                    }

                    setControlBright(nOffset);
                }

                delayedHide(AUTO_HIDE_DELAY_MILLIS);
                return true;
            }

            // In single view, a tap toggles all controls. In four view, hidden controls are shown
            // first. With the controls visible, a tap on another region moves the highlight and
            // asks the server for that region's audio, and a tap on the highlighted region hides
            // everything. HideMainView must run before ShowMainView, because it reads the old
            // mChannelRegion, which ShowMainView then overwrites.
            @Override
            public boolean onClickChannelRegion(int nValue) {
                if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                    ShowMainView(mInfoMng.mViewMode, nValue);

                    if (mSystemUiHider.isVisible() == false) {
                        showCenterControl(CONTROL_ALL, false);
                        mSystemUiHider.show();
                    } else {
                        HideAllUIControl();
                    }
                } else {
                    if (mSystemUiHider.isVisible() == false) {
                        showCenterControl(CONTROL_ALL, false);
                        mSystemUiHider.show();
                    } else if (mInfoMng.mChannelRegion != nValue) {
                        HideMainView();
                        ShowMainView(mInfoMng.mViewMode, nValue);
                        if (!mInfoMng.mIsDemoMode) {
                            mCommandManager.sendDoSelectAudioWithLastIP(mInfoMng.mLastIP, nValue);
                            showCenterControl(CONTROL_LOADING, true);
                            delayedHideLoading(AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO);
                        }
                        delayedHide(AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO);
                    } else {
                        HideAllUIControl();
                    }
                }

                return false;
            }
        });

        View decorView = getWindow().getDecorView();

        // When the navigation bar comes back by itself, the hider is told to show too, so its
        // state and the slid-in list follow the real bars.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The navigation bar came back: show the rest of the UI as well.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (mSystemUiHider.isVisible() == false) {
                        mSystemUiHider.show();
                    }
                }
            }
            });

        // The cast controller is a shared instance driven through this activity's lifecycle calls.
        mChromeCastControlCenter = ChromeCastControlCenter.getInstance(this);
        mChromeCastControlCenter.onCreate();

        setupActionBar();

        // VideoControlCenter reports back through this activity's showMainViewLoading,
        // onPlayEngineCallBack and showPlayErrorTip.
        mVideoControlCenter = new VideoControlCenter(this, mHolder, this);
        mVideoControlCenter.onCreate();
        mSurfaceViewRootLayout.setVideoControlCenter(mVideoControlCenter);

        // Starting percentages for the scroll controls. If the brightness setting is missing,
        // mPercentBrightCur stays 0.
        mPercentVolumeCur = CommonUtil.getCurrentVolume(this);
        try {
            mPercentBrightCur = CommonUtil.getCurrentBrightness(this);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // initView must come before initData, because initData sets adapters on the list views
        // found there and shows the loading overlay built there.
        initView();

        initData();

        // The banner is shown only if a full-width 16:9 video plus the banner fit the display
        // height. On a 1080x1920 portrait screen with a 150 px banner, 607 + 150 = 757, so it
        // fits. At 1920x1080 landscape, 1080 + 150 is more than 1080, so no banner is shown.
        int adViewHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        int nNeadHeight = (displaySize.x*9/16) + adViewHeight;
        log.e("nNeadHeight = " + nNeadHeight);
        log.e("nDispHeight = " + displaySize.y);
        if (nNeadHeight > displaySize.y)
            m_bCanViewAdView = false;
        else
            m_bCanViewAdView = true;

        log.e("m_bCanViewAdView = " + m_bCanViewAdView);
        if (m_bCanViewAdView) {
            final View adViewMain = findViewById(R.id.main_admob_layout);
            mAdView = (com.google.android.gms.ads.AdView)findViewById(R.id.bannerAd);
            adViewMain.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Started last, so that the handler it reports to finds the adapters and the working
        // mosaic ready.
        InitStartupSequence();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Demo mode skips device setup and plays a built-in demo stream. Otherwise the activity first
     * checks whether it must close. After a socket disconnect, or with no selected DMS device, it
     * finishes 10 ms later through mExitHandler, and calls super.onResume before returning as the
     * platform requires. Then it registers the discovery listeners again, redraws lists and
     * labels, and restarts playback if it stopped for a pause, DMR playback or casting.
     */
    @Override
    protected void onResume() {
        log.d("onResume() was called");
        mVideoControlCenter.mbUseDelayedPlay = true;

        if(!mInfoMng.mIsDemoMode)
        {
            if(mInfoMng.mMainCloseReason == DMTInfoManager.ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT)
            {
                log.d("onResume() - SeTVMainActivity - ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT");
                super.onResume();
                mExitHandler.postDelayed(mExitRunnable, 10);
                return;
            }
            else if(mSeTVDevice.getDMSSelectedDevice() == null)
            {
                super.onResume();
                mExitHandler.postDelayed(mExitRunnable, 10);
                return;
            }

            mDMSBrocastFactory.registerListener(this);
            mDMRBrocastFactory.registerListener(this);

            // Points the command manager's replies back at this activity's handler.
            mCommandManager.setCallbackUIHandler(mDMTCommandManagerUpdateHandler);
        }

        mChromeCastControlCenter.onResume();

        if(m_bCanViewAdView) {
            mAdView.resume();
        }

        if(!mInfoMng.mIsDemoMode)
        {
            ShowChannelListView(mInfoMng.mViewMode);
            displayCurrentChannel();
            ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);

            // The mode button's selected state follows the saved list mode.
            if (mInfoMng.mChannelSwitch == CHANNELLISTMODE_FAV)
                mBtnChannelMode.setSelected(true);
            else
                mBtnChannelMode.setSelected(false);

            updateFavoriteButtonStatus();

            updateDeviceList();
            mSystemUiHider.show();

            // The stream stopped for onPause, DMR playback or casting, so those flags are cleared
            // and the current channel is requested again without stop or mosaic flags. In single
            // view that sends a single play, and in four view it starts the stored mosaic URL
            // directly, unless no play has been requested yet.
            if (mInfoMng.mIsDmrPlaying || mInfoMng.mIsCastMode || mbPausedForSystemSleep) {
                mInfoMng.mIsDmrPlaying = false;
                mInfoMng.mIsCastMode = false;
                if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
                    setCurrentChannel(mInfoMng.mCurChannel, mInfoMng.mChannelRegion, false, false, false);
                else
                    setCurrentChannel(mInfoMng.mCurChannelMulti, mInfoMng.mChannelRegion, false, false, false);
            }
        } else {
            // Demo mode disables every button before the demo stream starts.
            mBtnChannelMode.setEnabled(false);
            mBtnDMRSearch.setEnabled(false);
            mBtnFavorite.setEnabled(false);
            mBtnSetting.setEnabled(false);

            if (mInfoMng.mIsDemoMode) mVideoControlCenter.startPlayMedia("http://media.example/app/demo/1234.mp4");
        }

        // Schedule a hide().
        delayedHide(AUTO_HIDE_DELAY_MILLIS);

        // super.onResume comes last here, after the UI has been restored.
        super.onResume();
    }

    /**
     * Every pause drops the discovery listeners and stops local playback. mbPausedForSystemSleep
     * makes the next onResume request the stream again.
     */
    @Override
    protected void onPause() {
        if(!mInfoMng.mIsDemoMode)
        {
            HideChannelListView();
            // DMSDeviceBrocastFactory Pause
            mDMSBrocastFactory.unRegisterListener();
            // DMRDeviceBrocastFactory Pause
            mDMRBrocastFactory.unRegisterListener();
        }

        mChromeCastControlCenter.onPause();

        mVideoControlCenter.stopPlayMedia();

        if(m_bCanViewAdView) {
            mAdView.pause();
        }

        mbPausedForSystemSleep = true;
        super.onPause();
    }

    /**
     * Stops the startup sequence, releases the cast controller, the player and the banner, and
     * persists mInfoMng. Brightness goes back to automatic only when it was automatic at start. A
     * mode that was manual at start is left as the scroll controls last set it.
     */
    @Override
    protected void onDestroy() {
        CloseStartupSequence();

        mChromeCastControlCenter.onDestroy();
        mVideoControlCenter.onDestroy();

        if(m_bCanViewAdView) {
            mAdView.destroy();
        }

        mInfoMng.save();

        super.onDestroy();

        mbPausedForSystemSleep = false;
        // Set Brightness to Original
        if(mPreviousBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            CommonUtil.setCurrentBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, this);
        }
    }

    /**
     * Back moves the task to the background and finishes this activity. During a cast session, the
     * volume keys change the receiver volume by 0.05 per press, and other keys take the default
     * path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            finish();
            return true;
        } else if (mChromeCastControlCenter.isConnected()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mChromeCastControlCenter.changeVolume(0.05);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mChromeCastControlCenter.changeVolume(-0.05);
            } else {
                return super.onKeyDown(keyCode, event);
            }

            if (mChromeCastControlCenter.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
                // Only while the cast player reports PLAYER_STATE_PLAYING does the key also reach
                // the default handling. Otherwise the press is consumed here.
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * No menu is inflated; the bar only holds the custom view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Each button keeps its own selected state by toggling it here. The mode button hides the
     * current list before changing mChannelSwitch, because HideChannelListView picks its layout
     * from that switch; it then shows the other list and refreshes the favorite star. The settings
     * button returns early, so the auto-hide timer that onSettingMenu cancelled stays off while
     * the dialog is open.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnChannelMode:
                HideChannelListView();
                mBtnChannelMode.setSelected(mBtnChannelMode.isSelected() ? false : true);
                if (mBtnChannelMode.isSelected())
                    mInfoMng.mChannelSwitch = CHANNELLISTMODE_FAV;
                else
                    mInfoMng.mChannelSwitch = CHANNELLISTMODE_ALL;
                ShowChannelListView(mInfoMng.mViewMode);

                if (isFavoriteChannel(mInfoMng.mViewMode)) {
                    mBtnFavorite.setSelected(true);
                } else {
                    mBtnFavorite.setSelected(false);
                }
                break;
            case R.id.btnDMRSearch:
                mBtnDMRSearch.setSelected(mBtnDMRSearch.isSelected() ? false : true);
                goDMRSearchDialog();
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
            case R.id.btnFavorite:
                // The new selected state decides the action: selecting adds the current channel or
                // mosaic to its saved list, and deselecting removes it.
                mBtnFavorite.setSelected(mBtnFavorite.isSelected() ? false : true);
                if(mBtnFavorite.isSelected())
                    FavoriteChannelListAdd();
                else
                    FavoriteChannelListRemove();
                break;
            case R.id.btnSetting:
                mBtnSetting.setSelected(mBtnSetting.isSelected() ? false : true);
                onSettingMenu();
                return;
        }

        // Any other handled click keeps the controls up for another 3 s.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    //----------------------------------------------------------------------------------
    // Handler of delay Event
    //----------------------------------------------------------------------------------
    Handler mHideHandler = new Handler();
    /**
     * Posted by delayedHide. It hides the system UI, the volume and brightness overlays and the
     * region highlight.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            HideAllUIControl();
        }
    };

    /**
     * Hiding the system UI also triggers the visibility listener, which slides the list away and
     * may send pending mosaic edits. The loading overlay survives, because CONTROL_ALL does not
     * touch it.
     */
    private void HideAllUIControl() {
        mSystemUiHider.hide();
        // Hide controls
        showCenterControl(CONTROL_ALL,false);
        HideMainView();
    }

    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing the old callback first keeps at most one hide pending. Calls at 0 ms and 2000
        // ms with 3000 ms hide at 5000 ms, not at 3000 ms.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    // ----------------------------------------------------------------------------------
    // Handler of delay Event
    // ----------------------------------------------------------------------------------
    Handler mHideLoadingHandler = new Handler();
    /**
     * A separate handler and runnable, so the loading timeout runs independently of the general
     * auto-hide.
     */
    Runnable mHideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            HideLoadingUIControl();
        }
    };

    private void HideLoadingUIControl() {
        showCenterControl(CONTROL_LOADING, false);
    }

    /**
     * Schedules hiding the loading indicator in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHideLoading(int delayMillis) {
        // Follows the same restart rule as delayedHide, but only the loading overlay is hidden
        // when it fires.
        mHideLoadingHandler.removeCallbacks(mHideLoadingRunnable);
        mHideLoadingHandler.postDelayed(mHideLoadingRunnable, delayMillis);
    }

    /**
     * Looks up every view the activity drives and wires the click targets. The DMR button starts
     * disabled until updateDeviceList finds a renderer, and the sync seek bar is disabled.
     */
    private void initView() {
        mBtnDMRSearch = (ImageButton) findViewById(R.id.btnDMRSearch);
        mBtnDMRSearch.setEnabled(false);
        mBtnDMRSearch.setOnClickListener(this);

        mBtnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
        mBtnFavorite.setOnClickListener(this);

        mBtnChannelMode = (ImageButton) findViewById(R.id.btnChannelMode);
        mBtnChannelMode.setOnClickListener(this);

        mBtnSetting = (ImageButton) findViewById(R.id.btnSetting);
        mBtnSetting.setEnabled(true);
        mBtnSetting.setOnClickListener(this);

        mSeekbarSync = (SeekBar)findViewById(R.id.seekbarSync);
        mSeekbarSync.setEnabled(false);

        // 채널 목록 left, rigth 버튼.
        mChannelLayoutChannel = findViewById(R.id.main_layout_channellist);
        mChannelLayoutFavorite = findViewById(R.id.main_layout_favoritechannellist);
        mChannelLayoutMulti = findViewById(R.id.main_layout_multichannellist);
        mChannelListLeft = (ImageButton)mChannelLayoutChannel.findViewById(R.id.btnChannelListLeft);
        mChannelListLeft.setOnClickListener(this);
        mChannelListRight = (ImageButton)mChannelLayoutChannel.findViewById(R.id.btnChannelListRight);
        mChannelListRight.setOnClickListener(this);
        mFavoriteChannelListLeft = (ImageButton)mChannelLayoutFavorite.findViewById(R.id.btnFavoriteChannelListLeft);
        mFavoriteChannelListLeft.setOnClickListener(this);
        mFavoriteChannelListRight = (ImageButton)mChannelLayoutFavorite.findViewById(R.id.btnFavoriteChannelListRight);
        mFavoriteChannelListRight.setOnClickListener(this);
        mMultiChannelListLeft = (ImageButton)mChannelLayoutMulti.findViewById(R.id.btnMultiChannelListLeft);
        mMultiChannelListLeft.setOnClickListener(this);
        mMultiChannelListRight = (ImageButton)mChannelLayoutMulti.findViewById(R.id.btnMultiChannelListRight);
        mMultiChannelListRight.setOnClickListener(this);

        // The starting offsets match the directions HideChannelListView slides the lists: the full
        // list to the right, and the favorite and multi lists to the left.
        mChannelLayoutChannel.setLeft(mChannelLayoutChannel.getWidth());
        mChannelLayoutFavorite.setLeft(-mChannelLayoutFavorite.getWidth());
        mChannelLayoutMulti.setLeft(-mChannelLayoutMulti.getWidth());

        mLayoutMainSingle= findViewById(R.id.main_singleview);
        mLayoutMainLT= findViewById(R.id.main_multiview_LT);
        mLayoutMainRT= findViewById(R.id.main_multiview_RT);
        mLayoutMainLB= findViewById(R.id.main_multiview_LB);
        mLayoutMainRB= findViewById(R.id.main_multiview_RB);

        mLayoutBorder = getResources().getDrawable(R.drawable.layout_border);
        mLayoutBorderTransparent = getResources().getDrawable(R.drawable.layout_border_transparent);

        mChannelListView = (ChannelListView)findViewById(R.id.singlelistchannel);
        mFavoriteChannelListView = (FavoriteChannelListView)findViewById(R.id.favoritelistchannel);
        mMultiChannelListView = (MultiChannelListView)findViewById(R.id.multilistchannel);
        mChannelListView.setImageButtons(mChannelListLeft, mChannelListRight);
        mFavoriteChannelListView.setImageButtons(mFavoriteChannelListLeft, mFavoriteChannelListRight);
        mMultiChannelListView.setImageButtons(mMultiChannelListLeft, mMultiChannelListRight);

        mImageDrag = findViewById(R.id.channel_item_drag);
        mMultiImageDrag = findViewById(R.id.multichannel_item_drag);

        // drag & drop offsets of the channel lists
        Drawable d = getResources().getDrawable(R.drawable.channellist_left_blue);
        // Drag coordinates are shifted by the width of the list's left arrow image and by the
        // action bar height. All three listeners get the same offsets.
        int nOffsetX = d.getIntrinsicWidth();
        int nOffsetY = getActionBarHeight();
        mChannelListTouchListener = new ChannelListTouchListener(mChannelListView, mSurfaceView, mImageDrag, this);
        mChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
        mFavoriteChannelListTouchListener = new FavoriteChannelListTouchListener(mFavoriteChannelListView, mSurfaceView, mImageDrag, this);
        mFavoriteChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
        mMultiChannelListTouchListener = new MultiChannelListTouchListener(mMultiChannelListView, mSurfaceView, mMultiImageDrag, this);
        mMultiChannelListTouchListener.setOffset(nOffsetX, nOffsetY);

        mAnimViewLoading = findViewById(R.id.center_loading_panel);
        mAnimViewBright = findViewById(R.id.center_bright_panel);
        mAnimViewVolume = findViewById(R.id.center_volume_panel);

        mAnimTextViewBright = (TextView)mAnimViewBright.findViewById(R.id.center_bright_val);
        mAnimTextViewVolume = (TextView)mAnimViewVolume.findViewById(R.id.center_volume_val);

        // The loading image's background must be an AnimationDrawable, which showAnimViewLoading
        // starts and stops.
        ImageView animation_view = (ImageView)findViewById(R.id.loading_animation_view);
        mAnimDrawableLoading = (AnimationDrawable)animation_view.getBackground();

        mViewPanelBright = findViewById(R.id.bright_progressbar_panel);
        mViewPanelVolume = findViewById(R.id.volume_progressbar_panel);
        mProgressBright = (VerticalProgressBar)mViewPanelBright.findViewById(R.id.bright_vertical_progressbar);
        mProgressVolume = (VerticalProgressBar)mViewPanelVolume.findViewById(R.id.volume_vertical_progressbar);
    }

    /**
     * Records in the shared info manager why the screen closes, then finishes. onResume checks
     * this reason for a socket disconnect, and mExitRunnable reuses it.
     */
    private void finishMainActivity(int nReason){
        mInfoMng.mMainCloseReason = nReason;
        finish();
    }

    /**
     * Outside demo mode, binds to the selected DMS device and points the command manager at it and
     * at this activity's handler. It then creates the three list adapters over the info manager's
     * lists, the DMR adapter and both discovery factories. The loading overlay is shown in every
     * mode.
     */
    private void initData() {
        if(!mInfoMng.mIsDemoMode)
        {
            mSeTVDevice = SeTVDevice.getInstance(this);
            mDMSDevice = mSeTVDevice.getDMSSelectedDevice();

            mDMTCommandManagerUpdateHandler = new DMTCommandManagerUpdateHandler();
            mCommandManager = SeTVApplication.getInstance().getCommandManager();
            mCommandManager.setDevice(mDMSDevice);
            mCommandManager.setCallbackUIHandler(mDMTCommandManagerUpdateHandler);

            //Channel List ListView Adapter Set
            mChannelListAdapter = new ChannelListAdapter(this, mInfoMng.mChannelListSingle.getChannels());
            mChannelListView.setAdapter(mChannelListAdapter);
            mFavoriteChannelListAdapter = new FavoriteChannelListAdapter(this, mInfoMng.mChannelListFavorite.getChannels());
            mFavoriteChannelListView.setAdapter(mFavoriteChannelListAdapter);
            mMultiChannelListAdapter = new MultiChannelListAdapter(this, mInfoMng.mChannelListMulti.getChannels());
            mMultiChannelListView.setAdapter(mMultiChannelListAdapter);

            //DMRDevice ListView 지정
            mDMRDevAdapter = new UPnPDeviceAdapter(this, new ArrayList<Device>());
            //DMSDevice BroadCast Factory 설정
            mDMSBrocastFactory = new DMSDeviceBrocastFactory(this);
            //DMRDevice BroadCast Factory 설정
            mDMRBrocastFactory = new DMRDeviceBrocastFactory(this);
        }

        showCenterControl(CONTROL_LOADING,true);
    }

    /**
     * Any previous sequence is stopped first; then a fresh handler and sequence are created and
     * started.
     */
    private void InitStartupSequence() {
        if (mStartupSequence!=null) {
            CloseStartupSequence();
        }
        mDMTStartupSequenceUpdateHandler = new DMTStartUpSequenceUpdateHandler();
        mStartupSequence = new DMTStartupSequence(this);
        mStartupSequence.startSequence(mDMTStartupSequenceUpdateHandler);
    }

    /**
     * Stops the sequence if there is one. With none, the call only leaves the field null.
     */
    private void CloseStartupSequence() {
        if (mStartupSequence!=null) {
            mStartupSequence.stopSequence();
            mDMTStartupSequenceUpdateHandler=null;
        }
        mStartupSequence=null;
    }

    // Update Handler
    private class DMTStartUpSequenceUpdateHandler extends Handler {
        /**
         * Receives startup progress: new channel lists, finished logo downloads and the HLS-ready
         * signal. As an inner class, it reads and writes the activity's fields directly.
         */
        public DMTStartUpSequenceUpdateHandler(){
            super();
        }

        /**
         * Discards unsent drag edits by syncing the working mosaic with the shared one again.
         */
        public void updateCurrentChannelData(){
            mCurMosaicMultiModified = false;
            mCurMosaicMulti.copy(mInfoMng.mCurChannelMulti);
        }

        /**
         * A non-null mSingleChannels signals a fresh list from the command manager. The adapter
         * reloads from mInfoMng, and the manager's copy is cleared so the same delivery is not
         * applied again. Then an adapter is notified: the favorite or full list in single view, or
         * the multi list in four view.
         */
        public void updateChannelListData(){
            if (mCommandManager.mSingleChannels!=null) {
                mChannelListAdapter.refreshData(mInfoMng.mChannelListSingle.mChannels);
                mCommandManager.mSingleChannels.mChannels=null;
                mCommandManager.mSingleChannels=null;
            }
            // 모자이크 모드 일 때도 어댑터에 등록된 최신 data를 통해 화면을 refresh 한다.
            if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_FAV)
                    mFavoriteChannelListAdapter.notifyDataSetChanged();
                else
                    mChannelListAdapter.notifyDataSetChanged();
            } else {
                mMultiChannelListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * The logos have finished downloading, so the list rows are redrawn with their images.
         */
        public void updateChannelListImage(){
            mChannelListAdapter.notifyDataSetChanged();
            mChannelListView.invalidate();
        }

        public void updateFavoriteChannelListImage(){
            mFavoriteChannelListAdapter.notifyDataSetChanged();
            mFavoriteChannelListView.invalidate();
        }

        /**
         * Only the channel-list, logo-file and HLS messages act; the other cases only log.
         */
        @Override
        public void handleMessage(Message msg) {
            log.d("DMTStartUpSequenceUpdateHandler --- handleMessage");

            switch (msg.what) {
                case DMTCommandManager.MSGCMD_RECEIVED_SCANSEED:
                    log.d("UpdateHandler --- MSG_RECEIVED_SCANSEED");
                    break;
                case DMTCommandManager.MSGCMD_RECEIVED_CHANNELLIST:
                    log.d("UpdateHandler --- MSG_RECEIVED_CHANNELLIST");
                    if(!mInfoMng.mIsDemoMode) {
                        updateChannelListData();
                        updateCurrentChannelData();
                    }
                    break;
                case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOVERSIONXML:
                    log.d("UpdateHandler --- MSG_DOWNLOAD_COMPLETE_LOGOVERSIONXML");
                    break;
                case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEXML:
                    log.d("UpdateHandler --- MSG_DOWNLOAD_COMPLETE_LOGOIMAGEXML");
                    break;
                case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE:
                    log.d("UpdateHandler --- MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE");
                    if(!mInfoMng.mIsDemoMode) {
                        updateChannelListImage();
                        updateFavoriteChannelListImage();
                    }
                    break;
                case DMTCommandManager.MSGCMD_UI_PLAY_HLS:
                    log.d("handleMessage --- MSGCMD_UI_PLAY_HLS");
                    // Runs in demo mode as well; only the list image refresh is skipped there.
                    handleUIPlayHLS();
                    if(!mInfoMng.mIsDemoMode)
                        updateChannelListImage();
                    break;
            }
        }
    };

    /**
     * Routes each server reply from DMTCommandManager to its handleUI method; unlisted codes are
     * ignored.
     */
    private class DMTCommandManagerUpdateHandler extends Handler {
        public DMTCommandManagerUpdateHandler(){
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            log.d("DMTCommandManagerUpdateHandler --- handleMessage");

            switch(msg.what) {
                case DMTCommandManager.MSGCMD_UI_RES_MOSAIC_PLAY:
                    log.d("SeTVMainActivity --- MSGCMD_UI_RES_MOSAIC_PLAY");
                    handleUIMosaicPlay();
                    break;
                case DMTCommandManager.MSGCMD_UI_RES_MOSAIC_STOP:
                    log.d("SeTVMainActivity --- MSGCMD_UI_RES_MOSAIC_STOP");
                    handleUIMosaicStop();
                    break;
                case DMTCommandManager.MSGCMD_UI_RES_SINGLE_PLAY:
                    log.d("SeTVMainActivity --- MSGCMD_UI_RES_SINGLE_PLAY");
                    handleUISinglePlay(msg);
                    break;
                case DMTCommandManager.MSGCMD_UI_RES_UPGRADE_START:
                    log.d("SeTVMainActivity --- MSGCMD_UI_RES_UPGRADE_START");
                    handleUIUpgradeStart();
                    break;
                case DMTCommandManager.MSGCMD_UI_RES_TEXT_DISPLAY:
                    log.d("SeTVMainActivity --- MSGCMD_UI_RES_TEXT_DISPLAY");
                    handleUIServerMessage(msg);
                    break;
                case DMTCommandManager.MSGCMD_UI_RES_PLAYER_COMMAND:
                    log.d("SeTVMainActivity --- MSGCMD_UI_RES_PLAYER_COMMAND");
                    handleUIPlayerCommand(msg);
                    break;
                case DMTCommandManager.MSGCMD_UI_SOCKETDISCONNECT:
                    log.d("SeTVMainActivity --- MSGCMD_UI_SOCKETDISCONNECT");
                    handleUISocketDisconnect();
                    break;
            }
        }
    };

    private void handleMessageGetChannelList() {
    }

    /**
     * The server accepted a mosaic play, so the mosaic URL starts and the black background left by
     * a stop command is cleared.
     */
    private void handleUIMosaicPlay() {
        log.d("handleUIMosaicPlay");
        String strURL = mInfoMng.getMosaicURL();
        mVideoControlCenter.startPlayMedia(strURL);
        if (mbSurfaceViewBlackScreen) {
            mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            mbSurfaceViewBlackScreen = false;
        }
    }

    private void handleUIMosaicStop() {
        log.d("handleUIMosaicStop");
        // This stop was requested on the way to playing a channel. Replaying without the stop flag
        // lets setCurrentChannel issue the real play request; in multi view that is the whole
        // mosaic, which the server has just stopped.
        if (mbAutoPlayChannel) {
            mbAutoPlayChannel = false;
            if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
                setCurrentChannel(mInfoMng.mCurChannel, mInfoMng.mChannelRegion, false, false, false);
            else
                setCurrentChannel(mInfoMng.mCurChannelMulti, mInfoMng.mChannelRegion, false, true, false);
        }
        // Set when a DMR device was chosen in four view. The mosaic is now stopped, so the
        // renderer control screen opens.
        if (mbPlayDMR) {
            mbPlayDMR = false;
            Intent intent= new Intent(SeTVMainActivity.this, SeTVDMCControlActivity.class);
            startActivity(intent);
        }
    }

    /**
     * RESULT 0 means the stream starts. Bundle.getInt returns 0 for a missing key, so a reply
     * without RESULT also starts it.
     */
    private void handleUISinglePlay(Message msg) {
        log.d("handleUISinglePlay");

        Bundle bundle = msg.getData();
        if (bundle!=null) {
            int nResult = bundle.getInt("RESULT");
            if (nResult==0) {
                goVideoPlayback();
            }
        }
    }

    /**
     * Acts only when nothing is playing. The region 0 passed here matters only if the current item
     * is a single channel in four view.
     */
    private void handleUIPlayHLS() {
        log.d("handleUIPlayHLS");
        if (!mVideoControlCenter.isPlaying()) {
            if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
                setCurrentChannel(mInfoMng.mCurChannel, 0, false, false, false);
            else
                setCurrentChannel(mInfoMng.mCurChannelMulti, 0, false, false, false);
        }
    }

    /**
     * The server accepted the upgrade, so the screen closes with the upgrade reason.
     */
    private void handleUIUpgradeStart() {
        log.d("handleUIUpgradeStart");
        finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_UPGRAADE);
    }

    private void goServerMessageDialog(String strText) {
        // Opens the server message dialog once. Auto-hide stays cancelled until
        // onServerMessageDialogDone restarts it.
        if (mbServerMessageDialog == false) {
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

    private void goServerMessageToast(String strText) {
        CommonUtil.showToast(this, strText);
    }

    /**
     * Looks up the server's TextID among mInfoMng.mTextXMLItems and toasts the first matching
     * text. A null list, null items or no match show nothing, and a missing TextID reads as 0.
     */
    private void handleUIServerMessage(Message msg) {
        log.d("handleUIServerMessage");
        Bundle bundle = msg.getData();
        if (bundle!=null) {
            int nTextID = bundle.getInt("TextID");
            if (mInfoMng.mTextXMLItems!=null) {
                int nCount = mInfoMng.mTextXMLItems.size();
                for (int nIdx=0; nIdx<nCount; nIdx++) {
                    final DOMParserTextXML.DMTTextXMLItem pItem = mInfoMng.mTextXMLItems.get(nIdx);
                    if (pItem!=null && pItem.mID == nTextID) {
                        goServerMessageToast(pItem.mStrText);
                        break;
                    }
                }
            }
        }
    }

    /**
     * CMDID selects the action. Stop blacks out the surface and unlocks channel changes. Play URL
     * locks channel changes and restarts the current URL. Play with channel change requests the
     * current channel again, as a single play or as the full mosaic. Unknown ids do nothing.
     */
    private void handleUIPlayerCommand(Message msg) {
        log.d("handleUIPlayerCommand");
        Bundle bundle = msg.getData();
        if (bundle!=null) {
            int nCMDID = bundle.getInt("CMDID");
            switch (nCMDID) {
                case DMTCommandManager.MSGCMD_CMDID_PARAM_STOP: // stop
                    mVideoControlCenter.stopPlayMedia();
                    mSurfaceView.setBackgroundColor(Color.BLACK);
                    mbSurfaceViewBlackScreen = true;
                    protectChannelChange(false);
                    break;
                case DMTCommandManager.MSGCMD_CMDID_PARAM_PLAYURL: // restart
                    protectChannelChange(true);
                    goVideoPlayback();
                    break;
                case DMTCommandManager.MSGCMD_CMDID_PARAM_PLAYWITHCHANNELCHANGE: // try again
                    if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
                        setCurrentChannel(mInfoMng.mCurChannel, mInfoMng.mChannelRegion, false, false, false);
                    else
                        setCurrentChannel(mInfoMng.mCurChannelMulti, mInfoMng.mChannelRegion, false, true, false);
                    break;
            }
        }
    }

    /**
     * A lost connection closes the screen with the disconnect reason, which onResume also honours
     * if the activity comes back.
     */
    private void handleUISocketDisconnect() {
        log.d("handleUISocketDisconnect");
        finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT);
    }

    //----------------------------------------------------------------------------------
    // Handler of exit Event
    //----------------------------------------------------------------------------------
    Handler mExitHandler = new Handler();
    /**
     * Posted 10 ms ahead from onResume, so finish runs after onResume has completed.
     */
    Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            finishMainActivity(mInfoMng.mMainCloseReason);
        }
    };

    //----------------------------------------------------------------------------------
    // DMRDevice Popup Function
    //----------------------------------------------------------------------------------
    private void goDMRSearchDialog() {
        // Opens the DMR picker once. The shared adapter keeps receiving updates from
        // updateDeviceList while the dialog is open.
        if (mbShowDMRSearchDialog == false) {
            mbShowDMRSearchDialog = true;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DeviceSelectFragment dsf = DeviceSelectFragment.newInstance();
            dsf.setDeviceAdapter(mDMRDevAdapter);
            dsf.setType(DeviceSelectFragment.DSFTYPE_DMR);
            dsf.showDialog(ft, "select device");
        }
    }

    // DMR 팝업에서 디바이스 선택
    @Override
    public void onDeviceSelectDialogDone(Device device) {
        // A null device means nothing was picked, and only the guard is cleared. Single view opens
        // SeTVDMCControlActivity at once. Four view first stops the mosaic, and handleUIMosaicStop
        // opens that screen when the stop reply arrives.
        mbShowDMRSearchDialog = false;
        //내가 선택한 디바이스가 null이 아니면
        if (device != null)
        {
            //해당 디바이스로 셋팅
            mSeTVDevice.setDMRSelectedDevice(device);
            //DMR 검색 아이콘 해제
            mBtnDMRSearch.setSelected(false);
            //단일 모드일 경우
            if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
            {
                Intent intent= new Intent(SeTVMainActivity.this, SeTVDMCControlActivity.class);
                mVideoControlCenter.stopPlayMedia();
                startActivity(intent);
            }
            //멀티 모드일 경우
            else
            {
                mbPlayDMR = true;		// 여기서 즉 이렇게 미리 해줘야 채널체인지가 스탑이되었을때 DMR담당으로 넘어가서 시작
                mVideoControlCenter.stopPlayMedia();
                mCommandManager.sendDoMosaicStopWithLastIP(mInfoMng.mLastIP);
            }
        }
    }

    @Override
    public void onDeviceSelectDialogCancel() {
        mbShowDMRSearchDialog = false;
    }

    //----------------------------------------------------------------------------------
    // DeviceChangeListener Function
    //----------------------------------------------------------------------------------
    private void updateDeviceList(){
        // The DMR button is enabled only while at least one renderer is known, and the picker
        // adapter gets the same list.
        List<Device> DMRList = mSeTVDevice.getDMRDeviceList();
        int DMRCount = DMRList.size();

        if (DMRCount > 0){
            mBtnDMRSearch.setEnabled(true);
        }else{
            mBtnDMRSearch.setEnabled(false);
        }
        mDMRDevAdapter.refreshData(DMRList);
    }

    /**
     * If the selected DMS device dropped out, a toast is shown and the screen closes with the
     * normal reason. Any other change refreshes the renderer list, and exceptions there are logged
     * and swallowed.
     */
    @Override
    public void onDeviceChange(int nDeviceType, boolean isSelDeviceChange) {
        //현재 내가 사용하는 DMS 디바이스중 하나가 예외조건에 의하여 빠졌다면
        if(isSelDeviceChange && (nDeviceType == DEVICETYPE_DMS))
        {
            CommonUtil.showToast(this, getString(R.string.dms_device_dropped));
            finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
        }
        else
        {
            try{
                updateDeviceList(); // 새로고침
            }catch(Exception e){
                log.e("onDeviceChange: exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index of the current selection in its saved list, or -1. Single view compares
     * the favorite list by channelNameTotal and channelURL. Four view compares the multi list on
     * all four quadrants, eight string checks per entry, and it checks against
     * mInfoMng.mCurChannelMulti rather than the working copy.
     */
    public int getFavoriteChannel(int nViewMode) {
        int nRet = -1;
        if (nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            ArrayList<DMTOneChannel> mChannels = mInfoMng.mChannelListFavorite.getChannels();

            for (int nIdx = 0; nIdx < mChannels.size(); nIdx++) {
                DMTOneChannel oCurChannel = mChannels.get(nIdx);
                if (oCurChannel.channel.channelNameTotal.equals(mInfoMng.mCurChannel.channel.channelNameTotal)
                        && oCurChannel.channel.channelURL.equals(mInfoMng.mCurChannel.channel.channelURL)) {
                    nRet = nIdx;
                    break;
                }
            }
        }
        else
        {
            ArrayList<DMTOneChannel> mMultiChannels = mInfoMng.mChannelListMulti.getChannels();
            for (int nIdx = 0; nIdx<mMultiChannels.size(); nIdx++) {
                DMTOneChannel oCurChannel = mMultiChannels.get(nIdx);
                if (oCurChannel.channelLU.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelLU.channelNameTotal)
                        && oCurChannel.channelLU.channelURL.equals(mInfoMng.mCurChannelMulti.channelLU.channelURL)
                        && oCurChannel.channelRU.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelRU.channelNameTotal)
                        && oCurChannel.channelRU.channelURL.equals(mInfoMng.mCurChannelMulti.channelRU.channelURL)
                        && oCurChannel.channelLB.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelLB.channelNameTotal)
                        && oCurChannel.channelLB.channelURL.equals(mInfoMng.mCurChannelMulti.channelLB.channelURL)
                        && oCurChannel.channelRB.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelRB.channelNameTotal)
                        && oCurChannel.channelRB.channelURL.equals(mInfoMng.mCurChannelMulti.channelRB.channelURL))
                {
                    nRet = nIdx;
                    break;
                }
            }
        }
        return nRet;
    }

    //----------------------------------------------------------------------------------
    // System Setting Function
    //----------------------------------------------------------------------------------
    private void goSettingMenuDialog() {
        // Opens the settings dialog once; onSystemSettingDone clears the guard and restarts
        // auto-hide.
        if (mbShowSystemSettingDialog == false) {
            mbShowSystemSettingDialog = true;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SystemSettingFragment dsf = SystemSettingFragment.newInstance();
            dsf.showDialog(ft, "settings");
        }
    }

    private void onSettingMenu() {
        mHideHandler.removeCallbacks(mHideRunnable); // keep the controls visible while the settings dialog is open
        goSettingMenuDialog();
    }

    private void goChannelScan(int nScanMode){
        // The chosen scan mode is stored, and the screen closes with the scan reason so the scan
        // can run.
        mBtnSetting.setSelected(false);
        mInfoMng.mScanMode = nScanMode;
        finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_SCAN);
    }

    private void goSystemUpgrade(){
        // The reply MSGCMD_UI_RES_UPGRADE_START closes this screen through handleUIUpgradeStart.
        mCommandManager.sendDoUpgradeStart();
    }

    @Override
    public void onSystemSettingDone() {
        mbShowSystemSettingDialog = false;
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    @Override
    public void onSystemSettingClick(int nID) {
        // Each scan row maps to its scan mode; the upgrade row acts only when mIsUpgradable is
        // non-zero.
        switch(nID) {
            case R.id.layout_scan_atscair:
                goChannelScan(DMTInfoManager.SCANMODE_ATSCAIR);
                break;
            case R.id.layout_scan_atsccable:
                goChannelScan(DMTInfoManager.SCANMODE_ATSCCABLE);
                break;
            case R.id.layout_scan_clearqam:
                goChannelScan(DMTInfoManager.SCANMODE_CLEARQAM);
                break;
            case R.id.update_server_upgrade_text:
                if(mInfoMng.mIsUpgradable != 0){	//업그레이드 가능하면
                    goSystemUpgrade();
                }
                break;
            default:
                break;
        }
    }

    //----------------------------------------------------------------------------------
    // Utility Function
    //----------------------------------------------------------------------------------
    private void setupActionBar() {
        // actionbar의 홈 버튼 비활성화.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // actionbar에 로고 비활성화.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // actionbar에 아이콘 비활성화.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // actionbar의 타이틀 비활성화.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /************************************************************
     * Center Control Layout
     ***********************************************************/
    public void showAnimViewVolume(boolean isShow, int percent) {
        // Converts percent to 0..15 with integer division and pads it to two digits. For example,
        // 60 percent gives 900 / 100 = 9, shown as 09, and 100 percent gives 15.
        if(isShow) {
            int nValue = percent * MAX_STEP_VOLUME / 100;
            String strText=String.format("%02d", nValue);
            mAnimViewVolume.setVisibility(View.VISIBLE);
            mAnimTextViewVolume.setText(strText);
        }
        else {
            mAnimViewVolume.setVisibility(View.INVISIBLE);
        }
    }

    public void showAnimViewBright(boolean isShow, int percent) {
        // Uses the same mapping as volume: 33 percent gives 495 / 100 = 4, shown as 04.
        if(isShow) {
            int nValue = percent * MAX_STEP_BRIGHT / 100;
            String strText=String.format("%02d", nValue);
            mAnimViewBright.setVisibility(View.VISIBLE);
            mAnimTextViewBright.setText(strText);
        }
        else {
            mAnimViewBright.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * VideoControlCenter callback, mapped onto the loading overlay.
     */
    @Override
    public void showMainViewLoading(boolean isShow) {
        if (isShow)
            showCenterControl(CONTROL_LOADING,true);
        else
            showCenterControl(CONTROL_LOADING,false);
    }

    public void showAnimViewLoading(boolean isShow) {
        // The animation and the visibility change together, so a hidden spinner is not left
        // running.
        if(isShow) {
            mAnimDrawableLoading.start();
            mAnimViewLoading.setVisibility(View.VISIBLE);
        }
        else {
            mAnimDrawableLoading.stop();
            mAnimViewLoading.setVisibility(View.INVISIBLE);
        }
    }

    public void showViewPanelBright(boolean isShow, int nPercent) {
        // Scales percent to the 0..1000 bar, so 45 percent gives 450. Visibility is only set when
        // it changes.
        if(isShow) {
            mProgressBright.setProgress(nPercent*CONTROL_PROGRESS_MAX/100);
            if(mViewPanelBright.getVisibility() == View.VISIBLE) {
            } else {
                mViewPanelBright.setVisibility(View.VISIBLE);
            }
        } else {
            mViewPanelBright.setVisibility(View.INVISIBLE);
        }
    }

    public void showViewPanelVolume(boolean isShow, int nPercent) {
        if(isShow) {
            mProgressVolume.setProgress(nPercent*CONTROL_PROGRESS_MAX/100);
            if(mViewPanelVolume.getVisibility() == View.VISIBLE) {
            } else {
                mViewPanelVolume.setVisibility(View.VISIBLE);
            }
        } else {
            mViewPanelVolume.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tracks at most one overlay. Showing a different one hides the current one first and records
     * the new one. Showing the current one again does nothing, so the setControl methods draw
     * changed values themselves. Hiding a specific overlay records CONTROL_NONE whichever was
     * current, and CONTROL_ALL hides volume and brightness but not loading.
     */
    public void showCenterControl(int nCenterControl, boolean isShow) {
        if (isShow) {
            if (mCurCenterControl != nCenterControl) {
                switch (mCurCenterControl) {
                    case CONTROL_LOADING:
                        showAnimViewLoading(false);
                        break;
                    case CONTROL_BRIGHT:
                        showAnimViewBright(false, mPercentBrightCur);
                        showViewPanelBright(false, mPercentBrightCur);
                        break;
                    case CONTROL_VOLUME:
                        showAnimViewVolume(false, mPercentVolumeCur);
                        showViewPanelVolume(false, mPercentVolumeCur);
                        break;
                }

                switch (nCenterControl) {
                    case CONTROL_LOADING:
                        showAnimViewLoading(true);
                        break;
                    case CONTROL_BRIGHT:
                        showAnimViewBright(true, mPercentBrightCur);
                        showViewPanelBright(true, mPercentBrightCur);
                        break;
                    case CONTROL_VOLUME:
                        showAnimViewVolume(true, mPercentVolumeCur);
                        showViewPanelVolume(true, mPercentVolumeCur);
                        break;
                }

                mCurCenterControl = nCenterControl;
            }
        } else {
            if (nCenterControl == CONTROL_ALL) {
                // The percent argument is ignored when hiding.
                showAnimViewBright(false, mPercentVolumeCur);
                showAnimViewVolume(false, mPercentVolumeCur);
                showViewPanelBright(false, mPercentVolumeCur);
                showViewPanelVolume(false, mPercentVolumeCur);

                mCurCenterControl = CONTROL_NONE;
            } else {
                switch (nCenterControl) {
                    case CONTROL_LOADING:
                        showAnimViewLoading(false);
                        break;
                    case CONTROL_BRIGHT:
                        showAnimViewBright(false, mPercentBrightCur);
                        showViewPanelBright(false, mPercentBrightCur);
                        break;
                    case CONTROL_VOLUME:
                        showAnimViewVolume(false, mPercentVolumeCur);
                        showViewPanelVolume(false, mPercentVolumeCur);
                        break;
                }

                mCurCenterControl = CONTROL_NONE;
            }
        }
    }

    /************************************************************
     * ChannelListLayout
     ***********************************************************/
    // Channel List View Swip Control
    public void ShowChannelListView(int nViewMode) {
        // Slides one list in by animating translationX to 0. Single view shows the full or
        // favorite list. Four view shows the full or multi list, and it also resets the working
        // mosaic to the shared one, dropping any unsent drops.
        if(!mInfoMng.mIsDemoMode)
        {
            ViewPropertyAnimator objAni;
            if (nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL ) {
                    mChannelLayoutChannel.setVisibility(View.VISIBLE);
                    mChannelLayoutCur = mChannelLayoutChannel;
                    objAni = mChannelLayoutChannel.animate();
                    objAni.translationX(0.0f);
                } else {
                    mChannelLayoutFavorite.setVisibility(View.VISIBLE);
                    mChannelLayoutCur = mChannelLayoutFavorite;
                    objAni = mChannelLayoutFavorite.animate();
                    objAni.translationX(0.0f);
                }
            } else {
                if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL ) {
                    mChannelLayoutChannel.setVisibility(View.VISIBLE);
                    mChannelLayoutCur = mChannelLayoutChannel;
                    objAni = mChannelLayoutChannel.animate();
                    objAni.translationX(0.0f);
                } else {
                    mChannelLayoutMulti.setVisibility(View.VISIBLE);
                    mChannelLayoutCur = mChannelLayoutMulti;
                    objAni = mChannelLayoutMulti.animate();
                    objAni.translationX(0.0f);
                }

                mCurMosaicMultiModified = false;
                mCurMosaicMulti.copy(mInfoMng.mCurChannelMulti);
            }

            objAni.setDuration(mShortAnimTime);
            objAni.start();
        }
    }

    // Channel List View Swip Control
    public void HideChannelListView() {
        // Slides out the list chosen by the current mViewMode and mChannelSwitch, by its width:
        // right for the full list, left for the others. Because it reads the current values,
        // callers must hide before changing the mode or the list switch.
        if(!mInfoMng.mIsDemoMode)
        {
            ViewPropertyAnimator objAni;
            if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL ) {
                    int nPos = mChannelLayoutChannel.getWidth();
                    objAni = mChannelLayoutChannel.animate();
                    objAni.translationX(nPos);
                } else {
                    int nPos = mChannelLayoutFavorite.getWidth();
                    objAni = mChannelLayoutFavorite.animate();
                    objAni.translationX(-nPos);
                }
            } else {
                if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL ) {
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

    /**
     * Converts the stored percent to progress, adds the offset, clamps to 0..1000 and stores the
     * result back as a truncated percent. From 33 percent, an offset of +25 gives 330 + 25 = 355,
     * stored as 35. The next call starts from 350, so movement below a whole percent is lost
     * between calls. From 10 percent, an offset of -200 clamps to 0.
     */
    public int setProgressVolume(int nVolume) {	//return nValue (0 ~ CONTROL_PROGRESS_MAX)
        int nValue = mPercentVolumeCur * CONTROL_PROGRESS_MAX/100;
        nValue += nVolume;
        if(nValue > CONTROL_PROGRESS_MAX) {
            nValue = CONTROL_PROGRESS_MAX;
        } else if(nValue < 0) {
            nValue = 0;
        }

        mProgressVolume.setProgress(nValue);
        mProgressVolume.invalidate();

        mPercentVolumeCur = nValue * 100 / CONTROL_PROGRESS_MAX;
        return nValue;
    }

    public int setProgressBright(int nBright) {	//return nValue (0 ~ CONTROL_PROGRESS_MAX)
        int nValue = mPercentBrightCur * CONTROL_PROGRESS_MAX/100;
        nValue += nBright;

        if(nValue > CONTROL_PROGRESS_MAX) {
            nValue = CONTROL_PROGRESS_MAX;
        } else if(nValue < 0) {
            nValue = 0;
        }

        mProgressBright.setProgress(nValue);
        mProgressBright.invalidate();

        mPercentBrightCur = nValue * 100 / CONTROL_PROGRESS_MAX;
        return nValue;
    }

    /**
     * Shows the step for the new progress and sets the system volume by percent; progress 355
     * gives step 5 and 35 percent.
     */
    public void setControlVolume(int nOffset) {
        int nProgress = setProgressVolume(nOffset);
        int nValue = nProgress * MAX_STEP_VOLUME / CONTROL_PROGRESS_MAX;

        String strText=String.format("%02d", nValue);
        mAnimTextViewVolume.setText(strText);
        mAnimTextViewVolume.invalidate();

        int percent = nProgress * 100 / CONTROL_PROGRESS_MAX;
        CommonUtil.setCurrentVolume(percent, this);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        getWindow().setAttributes(layout);
    }

    public void setControlBright(int nOffset) {
        // Forces manual brightness mode before writing, sets the system brightness, then applies
        // it to this window as well. The returned value is divided by 255 and floored at 0.1. For
        // example, 128 gives about 0.50, and 10 gives 0.039, which is raised to 0.1 so the screen
        // never goes fully dark.
        int nProgress = setProgressBright(nOffset);
        int nValue = nProgress * MAX_STEP_BRIGHT / CONTROL_PROGRESS_MAX;

        String strText=String.format("%02d", nValue);
        mAnimTextViewBright.setText(strText);
        mAnimTextViewBright.invalidate();
        // Set Brightness Mode to Manual
        // Brightness Control requires Manual Brightness Mode
        try {
            if(CommonUtil.getCurrentBrightnessMode(this) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                CommonUtil.setCurrentBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, this);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        int percent = nProgress * 100 / CONTROL_PROGRESS_MAX;
        int nBrightness = CommonUtil.setCurrentBrightness(percent, this);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        float fValue = (float)(nBrightness / 255.0);
        if (fValue < 0.1f)
            fValue = 0.1f;
        layout.screenBrightness = fValue;
        getWindow().setAttributes(layout);
    }

    /**
     * Returns true when the current channel (single view) or mosaic (four view) is already in its
     * saved list, compared by name and URL. bFind never changes, so reaching the end returns
     * false. In four view, unsent drag edits are checked through mCurMosaicMulti; otherwise the
     * shared mosaic is checked.
     */
    public boolean isFavoriteChannel(int nViewMode){
        boolean bFind = true;
        if(nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            ArrayList<DMTOneChannel> mOneChannels = mInfoMng.mChannelListFavorite.getChannels();
            for(int i=0 ; i < mOneChannels.size(); i++){
                DMTOneChannel oChannel = mOneChannels.get(i);
                if ( oChannel.channel.channelNameTotal.equals(mInfoMng.mCurChannel.channel.channelNameTotal)
                        && oChannel.channel.channelURL.equals(mInfoMng.mCurChannel.channel.channelURL))
                    return bFind;
            }
        } else {
            if(mCurMosaicMultiModified) {
                ArrayList<DMTOneChannel> mMultiChannels = mInfoMng.mChannelListMulti.getChannels();
                for (int i=0 ; i< mMultiChannels.size(); i++){
                    DMTOneChannel oMultiChannel = mMultiChannels.get(i);
                    if ( oMultiChannel.channelLU.channelNameTotal.equals(mCurMosaicMulti.channelLU.channelNameTotal)
                            && oMultiChannel.channelLU.channelURL.equals(mCurMosaicMulti.channelLU.channelURL)
                            && oMultiChannel.channelRU.channelNameTotal.equals(mCurMosaicMulti.channelRU.channelNameTotal)
                            && oMultiChannel.channelRU.channelURL.equals(mCurMosaicMulti.channelRU.channelURL)
                            && oMultiChannel.channelLB.channelNameTotal.equals(mCurMosaicMulti.channelLB.channelNameTotal)
                            && oMultiChannel.channelLB.channelURL.equals(mCurMosaicMulti.channelLB.channelURL)
                            && oMultiChannel.channelRB.channelNameTotal.equals(mCurMosaicMulti.channelRB.channelNameTotal)
                            && oMultiChannel.channelRB.channelURL.equals(mCurMosaicMulti.channelRB.channelURL))
                        return bFind;
                }
            } else {
                ArrayList<DMTOneChannel> mMultiChannels = mInfoMng.mChannelListMulti.getChannels();
                for (int i=0 ; i< mMultiChannels.size(); i++){
                    DMTOneChannel oMultiChannel = mMultiChannels.get(i);
                    if ( oMultiChannel.channelLU.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelLU.channelNameTotal)
                            && oMultiChannel.channelLU.channelURL.equals(mInfoMng.mCurChannelMulti.channelLU.channelURL)
                            && oMultiChannel.channelRU.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelRU.channelNameTotal)
                            && oMultiChannel.channelRU.channelURL.equals(mInfoMng.mCurChannelMulti.channelRU.channelURL)
                            && oMultiChannel.channelLB.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelLB.channelNameTotal)
                            && oMultiChannel.channelLB.channelURL.equals(mInfoMng.mCurChannelMulti.channelLB.channelURL)
                            && oMultiChannel.channelRB.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelRB.channelNameTotal)
                            && oMultiChannel.channelRB.channelURL.equals(mInfoMng.mCurChannelMulti.channelRB.channelURL))
                        return bFind;
                }
            }
        }
        return (!bFind);
    }

    public void scrollChannelListLeft(){
        // Pages the list that is currently shown, chosen by the same mode and switch rules as
        // ShowChannelListView.
        if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
                mChannelListView.scrollPrevPage();
            } else {
                mFavoriteChannelListView.scrollPrevPage();
            }
        } else {
            if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
                mChannelListView.scrollPrevPage();
            } else {
                mMultiChannelListView.scrollPrevPage();
            }
        }
    }

    public void scrollChannelListRight(){
        if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
                mChannelListView.scrollNextPage();
            } else {
                mFavoriteChannelListView.scrollNextPage();
            }
        } else {
            if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
                mChannelListView.scrollNextPage();
            } else {
                mMultiChannelListView.scrollNextPage();
            }
        }
    }

    public void FavoriteChannelListAdd(){
        // Adds a copy of the current single channel to favorites, or of the shared mosaic to the
        // multi list. It does so only when getFavoriteChannel finds no match, so duplicates are
        // not stored. The adapter is then refreshed and the list is saved under its own mode.
        if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE ){
            int nIdx = getFavoriteChannel(mInfoMng.mViewMode);
            if( nIdx < 0 )
            {
                ArrayList<DMTOneChannel> mChannels = mInfoMng.mChannelListFavorite.getChannels();
                DMTOneChannel oNewChannel = new DMTOneChannel(mInfoMng.mCurChannel);
                mChannels.add(oNewChannel);
                mFavoriteChannelListAdapter.refreshData(mChannels);
                mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_FAVORITE);
            }

        }else{
            int nIdx = getFavoriteChannel(mInfoMng.mViewMode);
            if( nIdx < 0 )
            {
                ArrayList<DMTOneChannel> mMultiChannels = mInfoMng.mChannelListMulti.getChannels();
                DMTOneChannel oNewChannel = new DMTOneChannel(mInfoMng.mCurChannelMulti);
                mMultiChannels.add(oNewChannel);
                mMultiChannelListAdapter.refreshData(mMultiChannels);
                mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_MULTI);
            }
        }
    }

    public void FavoriteChannelListRemove(){
        // Removes the entry that getFavoriteChannel matched, if any, then refreshes the adapter
        // and saves; with no match, nothing changes.
        if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE ){
            int nIdx = getFavoriteChannel(mInfoMng.mViewMode);
            if( nIdx >= 0 )
            {
                ArrayList<DMTOneChannel> mChannels = mInfoMng.mChannelListFavorite.getChannels();
                mChannels.remove(nIdx);
                mFavoriteChannelListAdapter.refreshData(mChannels);
                mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_FAVORITE);
            }
        }else{
            int nIdx = getFavoriteChannel(mInfoMng.mViewMode);
            if( nIdx >= 0 )
            {
                ArrayList<DMTOneChannel> mMultiChannels = mInfoMng.mChannelListMulti.getChannels();
                mMultiChannels.remove(nIdx);
                mMultiChannelListAdapter.refreshData(mMultiChannels);
                mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_MULTI);
            }
        }
    }

    /************************************************************
     * Main Layout
     ***********************************************************/
    //	Main Area Control Function
    public void ShowMainView(int nViewMode, int nRegion) {
        // Every call restarts the 3 s auto-hide.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);

        if(nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            mLayoutMainSingle.setVisibility(View.VISIBLE);
            if(!mInfoMng.mIsDemoMode)
            {
                mBtnFavorite.setEnabled(true);
            }
        } else {
            // In four view, region 0..3 gets the border and the sound icon, and all quadrants are
            // shown. nRegion becomes mInfoMng.mChannelRegion even when it lies outside 0..3, and
            // in that case no region is highlighted.
            switch(nRegion) {
                case 0:
                {
                    ImageView imageview = (ImageView)mLayoutMainLT.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.VISIBLE);
                    mLayoutMainLT.setBackgroundDrawable(mLayoutBorder);
                    break;
                }
                case 1:
                {
                    ImageView imageview = (ImageView)mLayoutMainRT.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.VISIBLE);
                    mLayoutMainRT.setBackgroundDrawable(mLayoutBorder);
                    break;
                }
                case 2:
                {
                    ImageView imageview = (ImageView)mLayoutMainLB.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.VISIBLE);
                    mLayoutMainLB.setBackgroundDrawable(mLayoutBorder);
                    break;
                }
                case 3:
                {
                    ImageView imageview = (ImageView)mLayoutMainRB.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.VISIBLE);
                    mLayoutMainRB.setBackgroundDrawable(mLayoutBorder);
                    break;
                }
            }
            mLayoutMainLT.setVisibility(View.VISIBLE);
            mLayoutMainRT.setVisibility(View.VISIBLE);
            mLayoutMainLB.setVisibility(View.VISIBLE);
            mLayoutMainRB.setVisibility(View.VISIBLE);

            if(!mInfoMng.mIsDemoMode)
            {
                mBtnFavorite.setEnabled(true);
            }

            mInfoMng.mChannelRegion = nRegion;
        }
    }

    //	Main Area Control Function (border only, without the sound icon)
    public void ShowMainViewWithoutSound(int nViewMode, int nRegion) {
        // Drag hover highlight. Only the region's border is shown, and the sound icon stays on the
        // active region; values outside 0..3 do nothing in four view.
        if(nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            mLayoutMainSingle.setVisibility(View.VISIBLE);
        } else {
            switch(nRegion) {
                case 0:
                    mLayoutMainLT.setBackgroundDrawable(mLayoutBorder);
                    mLayoutMainLT.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mLayoutMainRT.setBackgroundDrawable(mLayoutBorder);
                    mLayoutMainRT.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mLayoutMainLB.setBackgroundDrawable(mLayoutBorder);
                    mLayoutMainLB.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mLayoutMainRB.setBackgroundDrawable(mLayoutBorder);
                    mLayoutMainRB.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    // Main Area Clear Function
    public void HideMainView() {
        // Clears the overlay using the stored mode and region, so it must run before either of
        // them changes. In four view it removes the sound icon of the active region and every
        // border.
        if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            mLayoutMainSingle.setVisibility(View.INVISIBLE);
        } else {
            switch(mInfoMng.mChannelRegion) {
                case 0:
                {
                    ImageView imageview = (ImageView)mLayoutMainLT.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.INVISIBLE);
                    break;
                }
                case 1:
                {
                    ImageView imageview = (ImageView)mLayoutMainRT.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2:
                {
                    ImageView imageview = (ImageView)mLayoutMainLB.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.INVISIBLE);
                    break;
                }
                case 3:
                {
                    ImageView imageview = (ImageView)mLayoutMainRB.findViewById(R.id.main_view_sound);
                    imageview.setVisibility(View.INVISIBLE);
                    break;
                }
            }

            mLayoutMainLT.setBackgroundDrawable(mLayoutBorderTransparent);
            mLayoutMainLT.setVisibility(View.INVISIBLE);
            mLayoutMainRT.setBackgroundDrawable(mLayoutBorderTransparent);
            mLayoutMainRT.setVisibility(View.INVISIBLE);
            mLayoutMainLB.setBackgroundDrawable(mLayoutBorderTransparent);
            mLayoutMainLB.setVisibility(View.INVISIBLE);
            mLayoutMainRB.setBackgroundDrawable(mLayoutBorderTransparent);
            mLayoutMainRB.setVisibility(View.INVISIBLE);
        }
    }

    // Main Area Clear Function (border only, the sound icon is left as is)
    public void HideMainViewWithoutSound(int nViewMode, int nRegion) {
        // Undoes the hover highlight on one region only. A region outside 0..3, such as the
        // initial -1 of mPrevMovePosition, does nothing.
        if(nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
            mLayoutMainSingle.setVisibility(View.INVISIBLE);
        } else {
            switch(nRegion) {
                case 0:
                    mLayoutMainLT.setBackgroundDrawable(mLayoutBorderTransparent);
                    mLayoutMainLT.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mLayoutMainRT.setBackgroundDrawable(mLayoutBorderTransparent);
                    mLayoutMainRT.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mLayoutMainLB.setBackgroundDrawable(mLayoutBorderTransparent);
                    mLayoutMainLB.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    mLayoutMainRB.setBackgroundDrawable(mLayoutBorderTransparent);
                    mLayoutMainRB.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Each player error type has its own short toast, and unknown types get a generic one.
     */
    @Override
    public void showPlayErrorTip(int nType) {
        switch(nType){
            case PLAYERROR_CMDRESPONE:
                Toast.makeText(this, R.string.toast_setv_videoplayerror_cmdresponse, Toast.LENGTH_SHORT).show();
                break;
            case PLAYERROR_GETCURRENTURL:
                Toast.makeText(this, R.string.toast_setv_videoplayerror_getcurrenturl, Toast.LENGTH_SHORT).show();
                break;
            case PLAYERROR_TRACKSTREAMERROR:
                Toast.makeText(this, R.string.toast_setv_videoplayerror_trackstream, Toast.LENGTH_SHORT).show();
                break;
            case PLAYERROR_ERROREVENT:
                Toast.makeText(this, R.string.toast_setv_videoplayerror_errorevent, Toast.LENGTH_SHORT).show();
                break;
            case PLAYERROR_TRACKCOMPLETE:
                Toast.makeText(this, R.string.toast_setv_videoplayerror_trackcomplete, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.toast_setv_videoplayerror_unknown, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * LOADING locks channel changes, and PLAY, PLAY_COMPLETE, ERROR and RESTART unlock them. STOP,
     * PAUSE, PREPARE_COMPLETE and ASTOPPLAY are only logged. If no unlocking state arrives, the 7
     * s timer in protectChannelChange unlocks.
     */
    @Override
    public void onPlayEngineCallBack(int nState) {
        switch(nState){
            case PLAYER_LOADING:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_LOADING");
                protectChannelChange(true);
                break;
            case PLAYER_PLAY:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_PLAY");
                protectChannelChange(false);
                break;
            case PLAYER_STOP:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_STOP");
                break;
            case PLAYER_PAUSE:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_PAUSE");
                break;
            case PLAYER_PREPARE_COMPLETE:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_PREPARE_COMPLETE");
                break;
            case PLAYER_PLAY_COMPLETE:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_PLAY_COMPLETE");
                protectChannelChange(false);
                break;
            case PLAYER_ERROR:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_ERROR");
                protectChannelChange(false);
                break;
            case PLAYER_RESTART:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_RESTART");
                protectChannelChange(false);
                break;
            case PLAYER_ASTOPPLAY:
                log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_ASTOPPLAY");
                break;
        }
    }

    /************************************************************
     * Channel List Callback Function
     ***********************************************************/
    @Override
    public void onChannelListItemClick(int position) {
    }

    /**
     * For SELECT, position is the touched list row. For drops and moves, position is the target
     * region and index is the dragged row, and an index of -1 skips the drop. A drop in single
     * view pushes the channel into the shared mosaic queue and plays it, skipping an unchanged
     * channel. A drop in four view only edits the working mosaic, which is sent when the controls
     * hide.
     */
    @Override
    public void onChannelListEvent(int nEvent, int position, int index) {
        switch(nEvent) {
            case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_SELECT: // drag start
            {
                DMTOneChannel item = (DMTOneChannel) mChannelListView.getItemAtPosition(position);
                mChannelListAdapter.setItemImage(item, mImageDrag);
            }
            break;
            case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_DOWN: // drag touch
                // Touching the list cancels auto-hide, so the list cannot slide away in the middle
                // of a drag.
                mHideHandler.removeCallbacks(mHideRunnable);
                break;
            case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_CHANNEL_DROP: // drag drop
                // In four view, ShowMainView also makes the drop target mChannelRegion, so that
                // region's audio is selected when the edits are sent.
                if(index != -1) {
                    // Change Layout
                    HideMainView();
                    ShowMainView(mInfoMng.mViewMode, position);

                    // Change Current Channel
                    DMTOneChannel itemChannel = (DMTOneChannel) mChannelListView.getItemAtPosition(index);
                    if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                        // registerMosaicChannel sets region 3, so the single channel also sits
                        // last in the mosaic used for the next four view.
                        registerMosaicChannel(itemChannel);
                        setCurrentChannel(itemChannel, position,  false, false, true);

                    } else {
                        setChannelDrop(itemChannel, position);
                    }

                    delayedHide(AUTO_HIDE_DELAY_MILLIS);

                    updateFavoriteButtonStatus();
                }
                break;
            case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_CHANNEL_MOVE: // drag move
                // Redraws only when the region under the finger changes. The active region is
                // skipped both ways, so its border and sound icon stay.
                if (mPrevMovePosition != position) {
                    if (mPrevMovePosition != mInfoMng.mChannelRegion)
                        HideMainViewWithoutSound(mInfoMng.mViewMode, mPrevMovePosition);
                    if (position != mInfoMng.mChannelRegion)
                        ShowMainViewWithoutSound(mInfoMng.mViewMode, position);
                    mPrevMovePosition = position;
                }
                break;
        }
    }

    @Override
    public int onChannelListFindViewRegion(int x, int y) {
        // Maps the drag image's centre (x, y is its top-left corner) to a quadrant of the surface.
        return Utils.FindViewRegion(mSurfaceView.getWidth(), mSurfaceView.getHeight(), x + mImageDrag.getWidth()/2, y + mImageDrag.getHeight()/2);
    }

    /************************************************************
     * FavSync ChannelList Callback Function
     ***********************************************************/
    @Override
    public void onFavoriteChannelListItemClick(int position) {
    }

    /**
     * Same flow as the full list, and it draws with the shared drag image.
     */
    @Override
    public void onFavoriteChannelListEvent(int nEvent, int position, int index) {
        switch(nEvent) {
            case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_SELECT: // drag start
            {
                DMTOneChannel item = (DMTOneChannel) mFavoriteChannelListView.getItemAtPosition(position);
                mFavoriteChannelListAdapter.setItemImage(item, mImageDrag);
            }
            break;
            case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_DOWN: // drag touch
                mHideHandler.removeCallbacks(mHideRunnable);
                break;
            case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_CHANNEL_DROP: // drag drop
                if(index != -1) {
                    // Change Layout
                    HideMainView();
                    ShowMainView(mInfoMng.mViewMode, position);

                    // Change Current Channel
                    DMTOneChannel itemChannel = (DMTOneChannel) mFavoriteChannelListView.getItemAtPosition(index);
                    if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                        registerMosaicChannel(itemChannel);
                        setCurrentChannel(itemChannel, position,  false, false, true);

                    } else {
                        setChannelDrop(itemChannel, position);
                    }

                    delayedHide(AUTO_HIDE_DELAY_MILLIS);

                    updateFavoriteButtonStatus();
                }
                break;
            case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_CHANNEL_MOVE: // drag move
                if (mPrevMovePosition != position) {
                    if (mPrevMovePosition != mInfoMng.mChannelRegion)
                        HideMainViewWithoutSound(mInfoMng.mViewMode, mPrevMovePosition);
                    if (position != mInfoMng.mChannelRegion)
                        ShowMainViewWithoutSound(mInfoMng.mViewMode, position);
                    mPrevMovePosition = position;
                }
                break;
        }
    }

    @Override
    public int onFavoriteChannelListFindViewRegion(int x, int y) {
        return Utils.FindViewRegion(mSurfaceView.getWidth(), mSurfaceView.getHeight(), x + mImageDrag.getWidth()/2, y + mImageDrag.getHeight()/2);
    }

    /************************************************************
     * MultiChannelListPopup Callback Function
     ***********************************************************/
    @Override
    public void onMultiChannelListItemClick(int position) {
    }

    /**
     * A multi-list row is a whole mosaic. Dropping it anywhere keeps the current audio region and
     * requests the full mosaic, unless it equals the current one.
     */
    @Override
    public void onMultiChannelListEvent(int nEvent, int position, int index) {
        switch(nEvent) {
            case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_SELECT: // drag start
            {
                DMTOneChannel item = (DMTOneChannel) mMultiChannelListView.getItemAtPosition(position);
                mMultiChannelListAdapter.setItemImage(item, mMultiImageDrag);
            }
            break;
            case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_DOWN: // drag touch
                mHideHandler.removeCallbacks(mHideRunnable);
                break;
            case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_CHANNEL_DROP: // drag drop
                if(index != -1) {
                    // Change Layout
                    HideMainView();
                    ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);

                    // Change Current Channel
                    DMTOneChannel itemChannel = (DMTOneChannel) mMultiChannelListView.getItemAtPosition(index);
                    setCurrentChannel(itemChannel, mInfoMng.mChannelRegion, false, true, true);

                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }

                break;
        }
    }

    @Override
    public int onMultiChannelListFindViewRegion(int x, int y) {
        // Uses the multi list's own drag image to find the centre of the drop.
        return Utils.FindViewRegion(mSurfaceView.getWidth(), mSurfaceView.getHeight(), x + mMultiImageDrag.getWidth()/2, y + mMultiImageDrag.getHeight()/2);
    }

    /************************************************************
     * Channel Set Functions
     ***********************************************************/
    public void displayCurrentChannel() {
        // Writes channel names into the overlays from the shared state. A mosaic item fills all
        // four quadrants; single view fills its one label; a single item in four view fills one
        // quadrant's label. A region out of range writes nothing.
        int nRegion =  mInfoMng.mChannelRegion;
        DMTOneChannel item ;
        if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE )
            item = mInfoMng.mCurChannel;
        else
            item = mInfoMng.mCurChannelMulti;

        if( item.multiChannel ) // multi
        {
            TextView tv = (TextView)mLayoutMainLT.findViewById(R.id.main_view_text);
            tv.setText(item.channelLU.channelNameTotal);

            tv = (TextView)mLayoutMainRT.findViewById(R.id.main_view_text);
            tv.setText(item.channelRU.channelNameTotal);

            tv = (TextView)mLayoutMainLB.findViewById(R.id.main_view_text);
            tv.setText(item.channelLB.channelNameTotal);

            tv = (TextView)mLayoutMainRB.findViewById(R.id.main_view_text);
            tv.setText(item.channelRB.channelNameTotal);
        }
        else // single
        {
            if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE ){
                TextView tv = (TextView)mLayoutMainSingle.findViewById(R.id.main_view_text);
                tv.setText(item.channel.channelNameTotal);

            }else{
                TextView tv;
                switch( nRegion ){
                    case 0:
                        tv = (TextView)mLayoutMainLT.findViewById(R.id.main_view_text);
                        break;
                    case 1:
                        tv = (TextView)mLayoutMainRT.findViewById(R.id.main_view_text);
                        break;
                    case 2:
                        tv = (TextView)mLayoutMainLB.findViewById(R.id.main_view_text);
                        break;
                    case 3:
                        tv = (TextView)mLayoutMainRB.findViewById(R.id.main_view_text);
                        break;
                    default:
                        return;
                }

                tv.setText(item.channel.channelNameTotal);
            }
        }
    }

    /**
     * Central channel switch, which does nothing while the scanned list is empty. A mosaic item
     * replaces the whole shared mosaic. A single item replaces the single channel, or in four view
     * only quadrant nRegion; there, a value outside 0..3 returns without playing.
     * bCheckSameChannel returns early on an unchanged channel, except for a single item in four
     * view. The flags then decide how playback starts.
     */
    public void setCurrentChannel(DMTOneChannel item, int nRegion,
                                  boolean bNeedMosaicStop, boolean bNeedMosaicPlay, boolean bCheckSameChannel ) { // item = Multi Or Single
        int nAvailableCount = mInfoMng.mChannelListSingle.mChannels.size();
        if (nAvailableCount==0)
            return;

        if ( item.multiChannel ) // mosaic channel
        {
            if ( bCheckSameChannel && mInfoMng.mCurChannelMulti.isEqualChannels(item) )
                return;

            TextView tv = (TextView)mLayoutMainLT.findViewById(R.id.main_view_text);
            tv.setText(item.channelLU.channelNameTotal);

            tv = (TextView)mLayoutMainRT.findViewById(R.id.main_view_text);
            tv.setText(item.channelRU.channelNameTotal);

            tv = (TextView)mLayoutMainLB.findViewById(R.id.main_view_text);
            tv.setText(item.channelLB.channelNameTotal);

            tv = (TextView)mLayoutMainRB.findViewById(R.id.main_view_text);
            tv.setText(item.channelRB.channelNameTotal);

            mInfoMng.mCurChannelMulti.copy(item);
        }
        else // single channel
        {
            if( mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE ){
                if ( bCheckSameChannel && mInfoMng.mCurChannel.isEqualChannels(item) )
                    return;

                TextView tv = (TextView)mLayoutMainSingle.findViewById(R.id.main_view_text);
                tv.setText(item.channel.channelNameTotal);
                mInfoMng.mCurChannel.channel.copy(item.channel);
            }else{
                TextView tv ;
                switch( nRegion ){
                    case 0:
                        tv = (TextView)mLayoutMainLT.findViewById(R.id.main_view_text);
                        mInfoMng.mCurChannelMulti.channelLU.copy(item.channel);
                        break;
                    case 1:
                        tv = (TextView)mLayoutMainRT.findViewById(R.id.main_view_text);
                        mInfoMng.mCurChannelMulti.channelRU.copy(item.channel);
                        break;
                    case 2:
                        tv = (TextView)mLayoutMainLB.findViewById(R.id.main_view_text);
                        mInfoMng.mCurChannelMulti.channelLB.copy(item.channel);
                        break;
                    case 3:
                        tv = (TextView)mLayoutMainRB.findViewById(R.id.main_view_text);
                        mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
                        break;
                    default:
                        return;
                }
                tv.setText(item.channel.channelNameTotal);
            }
        }

        // play start
        if (mbFirstTimePlayRequestToServer) {
            // The very first request after start always stops the mosaic, whatever the flags say.
            // mbAutoPlayChannel makes handleUIMosaicStop call back in here without the stop flag,
            // and that second pass does the actual play.
            mbFirstTimePlayRequestToServer = false;
            mbAutoPlayChannel = true;
            mCommandManager.sendDoMosaicStopWithLastIP(mInfoMng.mLastIP);
        } else {
            // Stop first. For example, a swipe from region 2 to single view sends the stop here.
            // The stop reply reaches handleUIMosaicStop, which calls back without flags, and that
            // call sends a single play. A RESULT 0 reply then starts the URL in goVideoPlayback.
            if (bNeedMosaicStop) {
                mbAutoPlayChannel = true;
                mVideoControlCenter.stopPlayMedia();
                mCommandManager.sendDoMosaicStopWithLastIP(mInfoMng.mLastIP);
            } else if (bNeedMosaicPlay) {
                // Locks channel changes and stops local playback, then sends all four quadrants'
                // tuning numbers with the selected audio region.
                onPlayEngineCallBack(PLAYER_LOADING);
                mVideoControlCenter.stopPlayMedia();
                mCommandManager.sendDoMosaicPlayWithLastIP(mInfoMng.mLastIP
                        , mInfoMng.mChannelRegion
                        , mInfoMng.mCurChannelMulti.channelLU.channelPhysicalNumber
                        , mInfoMng.mCurChannelMulti.channelLU.channelProgramNumber
                        , mInfoMng.mCurChannelMulti.channelLU.channelMajorNumber
                        , mInfoMng.mCurChannelMulti.channelLU.channelMinorNumber
                        , mInfoMng.mCurChannelMulti.channelRU.channelPhysicalNumber
                        , mInfoMng.mCurChannelMulti.channelRU.channelProgramNumber
                        , mInfoMng.mCurChannelMulti.channelRU.channelMajorNumber
                        , mInfoMng.mCurChannelMulti.channelRU.channelMinorNumber
                        , mInfoMng.mCurChannelMulti.channelLB.channelPhysicalNumber
                        , mInfoMng.mCurChannelMulti.channelLB.channelProgramNumber
                        , mInfoMng.mCurChannelMulti.channelLB.channelMajorNumber
                        , mInfoMng.mCurChannelMulti.channelLB.channelMinorNumber
                        , mInfoMng.mCurChannelMulti.channelRB.channelPhysicalNumber
                        , mInfoMng.mCurChannelMulti.channelRB.channelProgramNumber
                        , mInfoMng.mCurChannelMulti.channelRB.channelMajorNumber
                        , mInfoMng.mCurChannelMulti.channelRB.channelMinorNumber);
            } else {
                // With no flags, single view asks the server for a single play, and four view
                // starts the stored mosaic URL at once.
                if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
                    onPlayEngineCallBack(PLAYER_LOADING);
                    mVideoControlCenter.stopPlayMedia();
                    mCommandManager.sendDoSinglePlay();
                } else {
                    goVideoPlayback();
                }
            }
        }
    }

    public void updateFavoriteButtonStatus (){
        // Syncs the star button with isFavoriteChannel; skipped in demo mode, where the button is
        // disabled.
        if(!mInfoMng.mIsDemoMode)
        {
            if(isFavoriteChannel(mInfoMng.mViewMode)) {
                mBtnFavorite.setSelected(true);
            } else {
                mBtnFavorite.setSelected(false);
            }
        }
    }

    /**
     * Starts the stream for the current mode. An empty URL shows play error tip 1 and returns,
     * leaving a black surface black.
     */
    private void goVideoPlayback() {
        // Four view plays getMosaicURL, and any other mode resolves the current channel's URL
        // through getCurrentURL. Demo mode does nothing here.
        if(!mInfoMng.mIsDemoMode)
        {
            if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_FOUR) {
                String strURL = mInfoMng.getMosaicURL();
                if (strURL.isEmpty()) {
                    showPlayErrorTip(PLAYERROR_GETCURRENTURL);
                    return;
                } else {
                    mVideoControlCenter.startPlayMedia(strURL);
                }
            } else {
                String strURL = mInfoMng.getCurrentURL(mInfoMng.mCurChannel.channel.channelURL);
                if (strURL.isEmpty()) {
                    showPlayErrorTip(PLAYERROR_GETCURRENTURL);
                    return;
                } else {
                    mVideoControlCenter.startPlayMedia(strURL);
                }
            }

            if (mbSurfaceViewBlackScreen) {
                mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
                mbSurfaceViewBlackScreen = false;
            }
        }
    }

    private void protectChannelChange(boolean bProtectChannelChange) {
        // Locking disables the surface and all three lists and schedules an unlock in 7000 ms.
        // Unlocking cancels that pending timer and enables them again.
        mbProtectChannelChange = bProtectChannelChange;
        if (bProtectChannelChange) {
            mSurfaceView.setEnabled(false);
            mChannelListView.setEnabled(false);
            mFavoriteChannelListView.setEnabled(false);
            mMultiChannelListView.setEnabled(false);
            delayedCancelProtectChannelChange(7000);
        } else {
            mCancelProtectChannelChangeHandler.removeCallbacks(mCancelProtectChannelChangeRunnable);
            mSurfaceView.setEnabled(true);
            mChannelListView.setEnabled(true);
            mFavoriteChannelListView.setEnabled(true);
            mMultiChannelListView.setEnabled(true);
        }
    }

    public void setChannelDrop(DMTOneChannel item, int nRegion) { // item = Single Only
        // Edits one quadrant of the working mosaic, not the shared one, and relabels it; nothing
        // is sent until the controls hide. It ignores single view, mosaic items and regions
        // outside 0..3.
        if (mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
            if (item.multiChannel)
                return;

            TextView tv ;
            switch (nRegion) {
                case 0:
                    tv = (TextView) mLayoutMainLT.findViewById(R.id.main_view_text);
                    mCurMosaicMulti.channelLU.copy(item.channel);
                    break;
                case 1:
                    tv = (TextView) mLayoutMainRT.findViewById(R.id.main_view_text);
                    mCurMosaicMulti.channelRU.copy(item.channel);
                    break;
                case 2:
                    tv = (TextView) mLayoutMainLB.findViewById(R.id.main_view_text);
                    mCurMosaicMulti.channelLB.copy(item.channel);
                    break;
                case 3:
                    tv = (TextView) mLayoutMainRB.findViewById(R.id.main_view_text);
                    mCurMosaicMulti.channelRB.copy(item.channel);
                    break;
                default:
                    return;
            }

            tv.setText(item.channel.channelNameTotal);
            mCurMosaicMultiModified = true;

            updateFavoriteButtonStatus();
        }
    }

    private void registerMosaicChannel(DMTOneChannel item) {
        // Keeps the shared mosaic as a queue of recent single channels: the dropped channel goes
        // to RB and the others move forward. If the channel is already present, its slot is closed
        // up; otherwise LU falls out. With LU=A, RU=B, LB=C, RB=D, registering B gives A, C, D, B,
        // and registering E gives B, C, D, E. Each copy reads a slot before that slot is
        // overwritten, so the order must stay.
        if( mInfoMng.mCurChannelMulti.channelLU.channelNameTotal.equals(item.channel.channelNameTotal)
                && mInfoMng.mCurChannelMulti.channelLU.channelURL.equals(item.channel.channelURL)) {
            mInfoMng.mCurChannelMulti.channelLU.copy(mInfoMng.mCurChannelMulti.channelRU);
            mInfoMng.mCurChannelMulti.channelRU.copy(mInfoMng.mCurChannelMulti.channelLB);
            mInfoMng.mCurChannelMulti.channelLB.copy(mInfoMng.mCurChannelMulti.channelRB);
            mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
        }
        else if( mInfoMng.mCurChannelMulti.channelRU.channelNameTotal.equals(item.channel.channelNameTotal)
                && mInfoMng.mCurChannelMulti.channelRU.channelURL.equals(item.channel.channelURL))
        {
            mInfoMng.mCurChannelMulti.channelRU.copy(mInfoMng.mCurChannelMulti.channelLB);
            mInfoMng.mCurChannelMulti.channelLB.copy(mInfoMng.mCurChannelMulti.channelRB);
            mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
        }
        else if( mInfoMng.mCurChannelMulti.channelLB.channelNameTotal.equals(item.channel.channelNameTotal)
                && mInfoMng.mCurChannelMulti.channelLB.channelURL.equals(item.channel.channelURL))
        {
            mInfoMng.mCurChannelMulti.channelLB.copy(mInfoMng.mCurChannelMulti.channelRB);
            mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
        }
        else if( mInfoMng.mCurChannelMulti.channelRB.channelNameTotal.equals(item.channel.channelNameTotal)
                && mInfoMng.mCurChannelMulti.channelRB.channelURL.equals(item.channel.channelURL))
        {
            // The channel is already last, so RB is rewritten with the same channel.
            mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
        }
        else
        {
            mInfoMng.mCurChannelMulti.channelLU.copy(mInfoMng.mCurChannelMulti.channelRU);
            mInfoMng.mCurChannelMulti.channelRU.copy(mInfoMng.mCurChannelMulti.channelLB);
            mInfoMng.mCurChannelMulti.channelLB.copy(mInfoMng.mCurChannelMulti.channelRB);
            mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
        }

        // The newest channel, in RB, becomes the selected audio region.
        mInfoMng.mChannelRegion = 3;
    }

    // Cancel Protect Channel Change
    Handler mCancelProtectChannelChangeHandler = new Handler();
    /**
     * Fires 7 s after a lock if no player state has released it.
     */
    Runnable mCancelProtectChannelChangeRunnable = new Runnable() {
        @Override
        public void run() {
            cancelProtectChannelChange();
        }
    };

    private void cancelProtectChannelChange() {
        protectChannelChange(false);
    }

    private void delayedCancelProtectChannelChange(int delayMillis) {
        // Restarting keeps only one unlock pending, timed from the latest lock.
        mCancelProtectChannelChangeHandler.removeCallbacks(mCancelProtectChannelChangeRunnable);
        mCancelProtectChannelChangeHandler.postDelayed(mCancelProtectChannelChangeRunnable, delayMillis);
    }
}
