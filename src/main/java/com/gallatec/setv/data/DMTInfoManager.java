/*
 * Holds the app's shared runtime state (view mode, bar button settings, current single and mosaic
 * channels, channel lists, media item lists, demo and version flags) and persists it to Android
 * preferences. The constructor calls load, which reads the last IP address, then the channel lists
 * and current channels through SeTVPreferences, then the plain settings through SharedPreferences.
 * save writes the current channels and settings back, while channel lists and the logo image list
 * have their own save and load calls. The four media item lists are filled from outside and
 * searched by the last path segment of each item's resource URL, which getCurrentURL and
 * getCurrentMediaItemForDMR use to pick a stream for single or mosaic view.
 */
package com.gallatec.setv.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.setv.upnp.MediaItem;
import com.gallatec.setv.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class DMTInfoManager {
    private static final CommonLog Log = LogFactory.createLog();

    public static final String kChannelURLForDemo = "http://apps.sample-vendor.example/app/demo/1234.mp4";
    
    /**
     * Preference key for the view mode in the settings store named by ATTR_SETTINGS; renaming this
     * or any other key string leaves the value saved under the old name unread.
     */
    public String kViewMode = "ViewMode";
    
    private Context mContext = null;

    /**
     * Values for mViewMode; code here tests only for VIEWMODE_SINGLE, so any other value is
     * handled as the four-channel mosaic view.
     */
    public static final int VIEWMODE_SINGLE = 0;
    public static final int VIEWMODE_FOUR = 1;

    public static final int SCANMODE_ATSCAIR = 1;
    public static final int SCANMODE_ATSCCABLE = 2;
    public static final int SCANMODE_CLEARQAM = 3;

    /**
     * Persisted under kViewMode; loadSettings falls back to VIEWMODE_SINGLE when nothing is
     * stored.
     */
    public int mViewMode;
    
    public String kBarButtonSettings = "DMTBarButtonSettings";
    public String kBarButtonChannelSwitch = "DMTBarButtonChannelSwitch";
    public String kBarButtonChannelRegion = "DMTBarButtonChannelRegion";
    public String kBarButtonAutoSyncSwitch = "DMTBarButtonAutoSyncSwitch";
    public String kBarButtonSyncSlider = "DMTBarButtonSyncSlider";
    
    /**
     * Bar button state, written by saveSettings and restored by loadSettings, which uses 0 or
     * false when a key is absent.
     */
    public int mChannelSwitch;
    public int mChannelRegion;
    public boolean mAutoSyncSwitch;
    public int mSyncSlider;
    
    public String kLastSingleScreenMode = "DMTLastSingleScreenMode";
    public String kLastAduioLocationSelection = "DMTLastAudioLoactionSelection";
    public String kLastBrightValue = "DMTLastBrightValue";
    public String kLastVolumeValue = "DMTLastVolumeValue";
    
    public int mLastSingleScreenMode;
    public int mLastAduioLocationSelection;
    
    public String kTerminateNormal = "DMTTerminateNoraml";

    /**
     * Keys for the last device UDN and scan seed, kept in the settings store alongside the bar
     * button values.
     */
    public String kLastDeviceUDN = "DMTDEVICEUDN";
    public String kScanSeed = "DMTScanSeed";
    
    public String mLastDeviceUDN = "";
    public int mScanSeed = 0;
    /**
     * mScanSeedTmp is not written by saveSettings, so only mScanSeed survives a restart.
     */
    public int mScanSeedTmp = 0;
    
    /**
     * Values for mMainCloseReason, which starts as ACTIVITY_CLOSE_REASON_NORMAL.
     */
    public static final int ACTIVITY_CLOSE_REASON_NORMAL = 0;
    public static final int ACTIVITY_CLOSE_REASON_SCAN = 1;
    public static final int ACTIVITY_CLOSE_REASON_UPGRAADE = 2;
    public static final int ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT = 3;
    
    public int mMainCloseReason = ACTIVITY_CLOSE_REASON_NORMAL;
    
    /**
     * Mode codes that select the preference key for the save and load methods: CURRENT and
     * CURRENT_MULTI address one DMTOneChannel, while SINGLE, FAVORITE and MULTI address a
     * DMTOneChannelList. Any other code makes those methods return false or null.
     */
    public static final int DMTCHANNELMODE_NONE = 0;
    public static final int DMTCHANNELMODE_SINGLE = 1;
    public static final int DMTCHANNELMODE_FAVORITE = 2;
    public static final int DMTCHANNELMODE_MULTI = 3;
    public static final int DMTCHANNELMODE_MULTI_ALL = 4;
    public static final int DMTCHANNELMODE_CURRENT = 5;
    public static final int DMTCHANNELMODE_CURRENT_MULTI = 6;
    public static final int DMTCHANNELMODE_MAX = 7;
    
    /**
     * Keys in the ATTR_4SETV_PREF store; they are static but not final, so reassigning one
     * redirects every later save and load of that entry.
     */
    public static String kSavedChannelDataSingle = "DMTSavedChannelDataSingle";
    public static String kSavedChannelDataFavorite = "DMTSavedChannelDataFavorite";
    public static String kSavedChannelDataMulti = "DMTSavedChannelDataMulti";
    public static String kLastChannel = "DMTLastChannel";
    public static String kLastMultiChannel = "DMTLastMultiChannel";
    
    public static String kSavedImageXMLs = "kSavedImageXMLs";
    
    /**
     * Filled by loadChannelsFromEnv and non-null once load has run, because the load methods
     * substitute empty objects for missing data.
     */
    public DMTOneChannel mCurChannel = null;
    public DMTOneChannel mCurChannelMulti = null;
    public DMTOneChannelList mChannelListSingle = null;
    public DMTOneChannelList mChannelListFavorite = null;
    public DMTOneChannelList mChannelListMulti = null;
    
    /**
     * Stays null until loadLogoImageItems runs, since load does not touch it.
     */
    public DMTLogoImageList mLogoImageList = null;
    
    /**
     * Preference file names: ATTR_4SETV_PREF holds channel data, ATTR_4SETV_LOGOPREF holds the
     * logo image list and ATTR_SETTINGS holds the plain settings.
     */
    public static String ATTR_4SETV_PREF = "4SeTV_PREF";
    public static String ATTR_4SETV_LOGOPREF = "4SeTV_LOGOPREF";
    public static String ATTR_SETTINGS = "4SeTV_Settings";

    /**
     * Media item lists searched by the getMediaItemFrom methods; they start null and are assigned
     * from outside, and resetMediaItemList sets all four back to null. The Live lists serve
     * getCurrentURL and the others serve getCurrentMediaItemForDMR.
     */
    public List<MediaItem> mMediaItemList_Tuner = null;
    public List<MediaItem> mMediaItemList_TunerLive = null;

    public List<MediaItem> mMediaItemList_VideoConf = null;
    public List<MediaItem> mMediaItemList_VideoConfLive = null;
    
    public ArrayList<DMTDemoXMLItem> mDemoXMLItems = null;
    public ArrayList<DOMParserTextXML.DMTTextXMLItem> mTextXMLItems = null;
    
    /**
     * Set by load from CommonUtil.getLastIPAddress.
     */
    public int mLastIP = 0;
    public int mCurPlayPosition = 0;
    
    public boolean mIsDmrPlaying = false;
    public boolean mIsDeviceListDemoMode = false;
    public boolean mIsDemoMode = false;
    public boolean mIsCastMode = false;

    public boolean mbLoadLocalImageItem = false;
    
    /**
     * Local and server versions both default to 0.9.0.
     */
    public int mLocalVersionMajor = 0;
    public int mLocalVersionMedium = 9;
    public int mLocalVersionMinor = 0;
    
    public int mServerVersionMajor = 0;
    public int mServerVersionMedium = 9;
    public int mServerVersionMinor = 0;
    
    public int mIsUpgradable = 0;
    
    public int mVCTID = 0;
    
    public int mScanMode = 0;
    
    //
    // for STB server ip
    //
    public String mServerIP;
    
    /*
     * @function
     *   Constructor
     */
    public DMTInfoManager(Context context) {
        // load reads preferences through mContext, so the context must be stored before it is
        // called.
        mContext = context;
        load();
    }
    
    
    /*
     * @function
     *   Save Channel to Environment variable(sharedPreference)
     */
    public boolean saveChannelToEnv(DMTOneChannel oneChannel, int nMode) {
        String channelName;
        
        // Only the two current-channel modes have keys; any other mode returns false without
        // writing anything.
        if (nMode == DMTCHANNELMODE_CURRENT)
            channelName = kLastChannel;
        else if (nMode == DMTCHANNELMODE_CURRENT_MULTI)
            channelName = kLastMultiChannel;
        else
            return false;
        
        SeTVPreferences prefenreces = SeTVPreferences.getSeTVPreferences(mContext, ATTR_4SETV_PREF);
        prefenreces.putObject(channelName, oneChannel);
        prefenreces.commit();
        
        return true;
    }

    
    /*
     * @function
     *   Save Channel List to Environment variable(sharedPreference)
     */
    public boolean saveChannelListToEnv(DMTOneChannelList channelList, int nMode) {
        String channelName;
        
        // Only the SINGLE, FAVORITE and MULTI list modes map to keys; the CURRENT modes and all
        // others return false.
        if (nMode == DMTCHANNELMODE_SINGLE)
            channelName = kSavedChannelDataSingle;
        else if (nMode == DMTCHANNELMODE_FAVORITE)
            channelName = kSavedChannelDataFavorite;
        else if (nMode == DMTCHANNELMODE_MULTI)
            channelName = kSavedChannelDataMulti;
        else
            return false;
        
        SeTVPreferences prefenreces = SeTVPreferences.getSeTVPreferences(mContext, ATTR_4SETV_PREF);
        prefenreces.putObject(channelName, channelList);
        prefenreces.commit();
        
        return true;
    }
    
    
    /*
     * @function
     *   Load Channel from Environment variable(sharedPreference)
     */
    public DMTOneChannel loadChannelFromEnv(int nMode) {
        String channelName;
        
        // Unsupported modes return null; the two supported modes never do, because a missing entry
        // is replaced by a new default DMTOneChannel.
        if (nMode == DMTCHANNELMODE_CURRENT)
            channelName = kLastChannel;
        else if (nMode == DMTCHANNELMODE_CURRENT_MULTI)
            channelName = kLastMultiChannel;
        else
            return null;
        
        SeTVPreferences prefenreces = SeTVPreferences.getSeTVPreferences(mContext, ATTR_4SETV_PREF);
        DMTOneChannel savedChannelData = prefenreces.getObject(channelName, DMTOneChannel.class);
        
        // When getObject returns null, a fresh DMTOneChannel is used, with all five slots created
        // and tagged with their location codes.
        if (savedChannelData == null) {
            savedChannelData = new DMTOneChannel();
        }
        
        return savedChannelData;
    }
    
    
    /*
     * @function
     *   Make Empty Channel List
     */
    public DMTOneChannelList makeEmptyChannelList() {
        // Gives callers the same non-null shape, with an empty channel array, that
        // loadChannelListFromEnv returns for missing data, so code reading the channels needs no
        // null check.
        DMTOneChannelList channelList = new DMTOneChannelList();
        ArrayList<DMTOneChannel> chList = new ArrayList<DMTOneChannel>();
        channelList.setChannels(chList);
        return channelList;
    }
    
    /*
     * @function
     *   Load Channel List from Environment variable(sharedPreference)
     */
    public DMTOneChannelList loadChannelListFromEnv(int nMode) {
        String channelName;
        
        // Unsupported modes return null before the store is opened.
        if (nMode == DMTCHANNELMODE_SINGLE)
            channelName = kSavedChannelDataSingle;
        else if (nMode == DMTCHANNELMODE_FAVORITE)
            channelName = kSavedChannelDataFavorite;
        else if (nMode == DMTCHANNELMODE_MULTI)
            channelName = kSavedChannelDataMulti;
        else
            return null;
        
        SeTVPreferences prefenreces = SeTVPreferences.getSeTVPreferences(mContext, ATTR_4SETV_PREF);       
        DMTOneChannelList savedChannelListData = prefenreces.getObject(channelName, DMTOneChannelList.class);
        
        // Missing data becomes a list holding an empty channel array rather than null.
        if (savedChannelListData == null) {
            savedChannelListData = new DMTOneChannelList();
            ArrayList<DMTOneChannel> chList = new ArrayList<DMTOneChannel>();
            savedChannelListData.setChannels(chList);
        }
        
        return savedChannelListData;        
    }

    
    /*
     * @function
     *   Load all channels from Environment variable(sharedPreference)
     */
    public void loadChannelsFromEnv() {
        // Each mode maps to its own key, so the five loads are independent. The multiChannel flags
        // are then forced, overriding whatever was stored, so mCurChannel always counts as single
        // and mCurChannelMulti as mosaic.
        mChannelListSingle = loadChannelListFromEnv(DMTCHANNELMODE_SINGLE);
        mChannelListFavorite = loadChannelListFromEnv(DMTCHANNELMODE_FAVORITE);
        mChannelListMulti = loadChannelListFromEnv(DMTCHANNELMODE_MULTI);
        mCurChannel = loadChannelFromEnv(DMTCHANNELMODE_CURRENT);
        mCurChannel.multiChannel = false;
        mCurChannelMulti = loadChannelFromEnv(DMTCHANNELMODE_CURRENT_MULTI);
        mCurChannelMulti.multiChannel = true;
    }
    
    
    /*
     * @function
     *   Perform save depending on the current mode
     */
    public void saveFavoriteChannelList(int nMode) {
        // Any mode other than FAVORITE saves the multi list. For example, nMode =
        // DMTCHANNELMODE_SINGLE (1) writes mChannelListMulti under the multi key, and the single
        // list is never written here.
        if (nMode == DMTCHANNELMODE_FAVORITE)
            saveChannelListToEnv(mChannelListFavorite, DMTCHANNELMODE_FAVORITE);
        else
            saveChannelListToEnv(mChannelListMulti, DMTCHANNELMODE_MULTI);
    }
    
    
    /*
     * @function
     *   SaveCurrent channel data to Environment variable(sharedPreference)
     */
    public void saveChannelsToEnv() {
        // Writes only the two current channels; the channel lists are saved through
        // saveFavoriteChannelList or saveChannelListToEnv.
        saveChannelToEnv(mCurChannel, DMTCHANNELMODE_CURRENT);
        saveChannelToEnv(mCurChannelMulti, DMTCHANNELMODE_CURRENT_MULTI);
    }
    
    
    /**
     * Removes six settings keys in one commit. Channel region, last device UDN and scan seed are
     * kept, so a later loadSettings restores those and falls back to defaults for the rest.
     */
    public void cleanUpSettings(){
        SharedPreferences prefs = mContext.getSharedPreferences(ATTR_SETTINGS, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.remove(kBarButtonChannelSwitch);
        editor.remove(kBarButtonAutoSyncSwitch);
        editor.remove(kBarButtonSyncSlider);
        editor.remove(kLastSingleScreenMode);
        editor.remove(kLastAduioLocationSelection);
        editor.remove(kViewMode);
        
        editor.commit();
    }
    
    
    /*
     * @function
     *   SaveCurrent Setting Environment Data(ViewMode, ChannelSwitch, ChannelRegion,
     *     AutoSyncSwitch, SyncSlider) to Environment variable(sharedPreference)
     */
    public boolean saveSettings() {
        // All nine values go through one editor and are committed together; the method returns
        // true without checking what commit reports.
        SharedPreferences prefs = mContext.getSharedPreferences(ATTR_SETTINGS, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt(kViewMode, mViewMode);
        editor.putInt(kBarButtonChannelSwitch, mChannelSwitch);
        editor.putInt(kBarButtonChannelRegion, mChannelRegion);
        editor.putBoolean(kBarButtonAutoSyncSwitch, mAutoSyncSwitch);
        editor.putInt(kBarButtonSyncSlider, mSyncSlider);
        
        editor.putInt(kLastSingleScreenMode, mLastSingleScreenMode);
        editor.putInt(kLastAduioLocationSelection, mLastAduioLocationSelection);
        
        editor.putString(kLastDeviceUDN, mLastDeviceUDN);
        
        editor.putInt(kScanSeed, mScanSeed);
        
        editor.commit();
        
        return true;
    }
    
    
    public void loadSettings() {
        // Each getter supplies the value used when its key is absent, so a first launch yields
        // single view, zeroed bar values, auto sync off, an empty UDN and a seed of 0.
        SharedPreferences prefs = mContext.getSharedPreferences(ATTR_SETTINGS, Context.MODE_PRIVATE);
        
        mViewMode = prefs.getInt(kViewMode, VIEWMODE_SINGLE);
        mChannelSwitch = prefs.getInt(kBarButtonChannelSwitch, 0);
        mChannelRegion = prefs.getInt(kBarButtonChannelRegion, 0);
        mAutoSyncSwitch = prefs.getBoolean(kBarButtonAutoSyncSwitch, false);
        mSyncSlider = prefs.getInt(kBarButtonSyncSlider, 0);
        mLastSingleScreenMode = prefs.getInt(kLastSingleScreenMode, 0);
        mLastAduioLocationSelection = prefs.getInt(kLastAduioLocationSelection, 0);
        
        mLastDeviceUDN = prefs.getString(kLastDeviceUDN, "");
        
        mScanSeed = prefs.getInt(kScanSeed, 0);          
    }
    
    
    /*
     * @function
     *   Save All DATA(Setting & Channel Data) to Environment variable(sharedPreference)
     */
    public void save() {
        // Channels are written before settings, and each goes to a different preference file.
        saveChannelsToEnv();
        saveSettings();
    }
    
    
    /*
     * @function
     *   Load All DATA(Setting & Channel Data) to Environment variable(sharedPreference)
     */
    public void load() {
        // Called from the constructor; the logo image list is not loaded here and needs a separate
        // loadLogoImageItems call.
        mLastIP = CommonUtil.getLastIPAddress(mContext);
        
        loadChannelsFromEnv();          // Channel List
        loadSettings();                 // Setting Data
    }
    
    
    /*
     * @function
     *   Save Image Files to Environment variable(sharedPreference)
     */
    public void saveLogoImageItems() {
    	Log.d("Enter saveLogoImageItems");
    	
    	// Writes whatever mLogoImageList currently holds under kSavedImageXMLs in the logo
    	// preference file.
    	SeTVLogoImagePreferences prefenreces = SeTVLogoImagePreferences.getPreferences(mContext, ATTR_4SETV_LOGOPREF);
        prefenreces.putObject(kSavedImageXMLs, mLogoImageList);
        prefenreces.commit();
        
        Log.d("Leave saveLogoImageItems");
    }
    
    
    /*
     * @function
     *   Load Image File from Environment variable(sharedPreference)
     */
    public void loadLogoImageItems() {
    	Log.d("Enter loadLogoImageItems");
    	
    	SeTVLogoImagePreferences prefenreces = SeTVLogoImagePreferences.getPreferences(mContext, ATTR_4SETV_LOGOPREF);       
        // A null result is replaced by a list with an empty item array, so later code can read
        // mLogoImageList without a null check.
        mLogoImageList = prefenreces.getObject(kSavedImageXMLs, DMTLogoImageList.class);
        
        if (mLogoImageList == null)
        {
        	mLogoImageList = new DMTLogoImageList();
        	ArrayList<DMTLogoImageItem> imgItemList = new ArrayList<DMTLogoImageItem>();
        	mLogoImageList.setLogoImageItems(imgItemList);
        }
    	
        Log.d("Leave loadLogoImageItems");
    }
    
    
    /*
     * @function
     *    Set Server IP
     */
    public void setServerIP(String ip){
        mServerIP = ip;
    }
    
    
    /*
     * @function
     *   get Current URL(Channel URL or mosaic URL)
     */
    public String getCurrentURL(String url) {
        
        String strURL = "";
        MediaItem mi = null;
        String[] arrayURL;
        
        //
        // Single Mode(mChannleURL) or mosaic(mosaicURL)
        //
        if (mViewMode == VIEWMODE_SINGLE) {
            // Only the last path segment is matched; for x/y/z the lookup key is z. A URL made
            // only of slashes, such as ///, splits into an empty array because String.split drops
            // trailing empty strings, and the method then returns an empty string.
            arrayURL = url.split("/");
            
            if (arrayURL.length <= 0)
                return strURL;
            
            String last = arrayURL[arrayURL.length - 1];
            mi = getMediaItemFromTunerLive(last);
        }
        else {
            // Mosaic searches the VideoConfLive list, as single view searches TunerLive, for this
            // fixed segment. The query string is part of the segment, so it must match in full.
            String strMosaicQuality = "TS-0?livetranscoding=4000K_AVC_HD";
            // This is the same final segment that getMosaicURL appends, so a URL built there
            // matches here.
            mi = getMediaItemFromVideoConfLive(strMosaicQuality);
        }
        
        // With no match, or with the searched list still null, the result stays the empty string.
        if (mi != null) {
            strURL = mi.resInfo.res;
        }
        
        return strURL;
    }
    
    /*
     * @function
     *   get Mosaic URL
     */
    public String getMosaicURL() {
        // The host comes from mServerIP, and the port and path are fixed; the last segment equals
        // the one getCurrentURL searches for in mosaic view.
        String strURL = "http://";
        strURL += mServerIP;
        strURL += ":58888/web/VIDEOCONF_LIVE/TS-0?livetranscoding=4000K_AVC_HD";
        
        return strURL;
    }
    
    
    /*
     * @function
     *   Get Current Channel
     *   - Single : return Channel data of the single channel
     *   - Mosaic : return Channel data of the multi channel
     */
     
    public DMTChannel getCurrentChannel() {
        DMTChannel channel;
        
        // Any view mode other than single reads the multi slot's common channel, not one of its
        // four quadrants.
        if (mViewMode == VIEWMODE_SINGLE ) {
            channel = mCurChannel.channel;
        } else {
            channel = mCurChannelMulti.channel;
        }
        
        return channel;
    }
    
    /*
     * @function
     *   Current Media Item for DMR
     */
    public MediaItem getCurrentMediaItemForDMR() {
        
        MediaItem mi = null;
        String[] arrayURL;
        DMTChannel channel;
        
        //
        // Single Mode(mChannleURL) or mosaic(mosaicURL)
        //
        if (mViewMode == VIEWMODE_SINGLE) {    
            // Single view matches the channel's DMR URL against the Tuner list instead of the Live
            // list, using its last path segment as getCurrentURL does.
            channel = getCurrentChannel();
            
            arrayURL = channel.channelURLDMR.split("/");
            if (arrayURL.length <= 0)
                return null;
            
            String last = arrayURL[arrayURL.length - 1];
            mi = getMediaItemFromTuner(last);         
        }
        else {
            // Mosaic looks for this fixed segment in the VideoConf list; the result is null when
            // that list is null or has no exact match.
            String strMosaicQuality = "TS-0?transcoding_AVC_HD";
            mi = getMediaItemFromVideoConf(strMosaicQuality);
        }
        
        return mi;
    }
    
    //
    // Get MediaItem by channel for Tuner
    //
    public MediaItem getMediaItemFromTuner(String strName) {
        
        // Linear scan that compares strName, case-sensitively and including any query string, with
        // the last / segment of each item's res; when several items share a segment, the first one
        // wins. mi is reset after the loop because it still holds the last item visited, so an
        // unmatched search returns null.
        MediaItem mi = null;
        
        if (mMediaItemList_Tuner != null) {     
            int index;
            for (index = 0; index < mMediaItemList_Tuner.size(); index++) {
                mi = mMediaItemList_Tuner.get(index);
                String[] defaultArr = mi.resInfo.res.split("/");
                
                String current = defaultArr[defaultArr.length - 1];
                
                if (strName.equals(current)) {
                    return mi;
                }
            }
            
            mi = null;
        }
        
        return mi;
    }
    
    //
    // Get MediaItem by channel for Tuner Live
    //
    public MediaItem getMediaItemFromTunerLive(String strName) {
        
        // Same matching rule as getMediaItemFromTuner, over the TunerLive list that getCurrentURL
        // uses in single view.
        MediaItem mi = null;
        
        if (mMediaItemList_TunerLive != null) {     
            int index;
            for (index = 0; index < mMediaItemList_TunerLive.size(); index++) {
                mi = mMediaItemList_TunerLive.get(index);
                String[] defaultArr = mi.resInfo.res.split("/");
                
                String current = defaultArr[defaultArr.length - 1];
                
                if (strName.equals(current)) {
                    return mi;
                }
            }
            
            mi = null;
        }
        
        return mi;
    }
    
    //
    // Get MediaItem by channel for VideoConf
    //
    public MediaItem getMediaItemFromVideoConf(String strName) {
        
        // Same matching rule, over the VideoConf list that getCurrentMediaItemForDMR uses in
        // mosaic view.
        MediaItem mi = null;
        
        if (mMediaItemList_VideoConf != null) {
            
            int index;
            for (index = 0; index < mMediaItemList_VideoConf.size(); index++) {
                mi = mMediaItemList_VideoConf.get(index);
                String[] defaultArr = mi.resInfo.res.split("/");
                
                String current = defaultArr[defaultArr.length - 1];
                
                if (strName.equals(current)) {
                    return mi;
                }
            }
            
            mi = null;
        }
        
        return mi;
    }
    
    //
    // Get MediaItem by channel for VideoConf_Live
    //
    public MediaItem getMediaItemFromVideoConfLive(String strName) {
        
        // Same matching rule, over the VideoConfLive list that getCurrentURL uses in mosaic view.
        MediaItem mi = null;
        
        if (mMediaItemList_VideoConfLive != null) {
            
            int index;
            for (index = 0; index < mMediaItemList_VideoConfLive.size(); index++) {
                mi = mMediaItemList_VideoConfLive.get(index);
                String[] defaultArr = mi.resInfo.res.split("/");
                
                String current = defaultArr[defaultArr.length - 1];
                
                if (strName.equals(current)) {
                    return mi;
                }
            }
            
            mi = null;
        }
        
        return mi;
    }
    
    /*
     * @function
     *    Reset all MediaItem lists
     */
    public void resetMediaItemList() {
        // After this, every lookup returns null and getCurrentURL returns an empty string until
        // the lists are assigned again.
        mMediaItemList_Tuner = null;
        mMediaItemList_TunerLive = null;
        
        mMediaItemList_VideoConf = null;
        mMediaItemList_VideoConfLive = null;
    }
    
    /*
     * @function
     *   Title name For Casting
     */
    public String getTitleForCasting()
    {
        String strTitle = "";
        
        // Outside demo mode, the title comes from the current channel or from the four mosaic
        // quadrants; in demo mode it comes from the demo items.
        if (mIsDemoMode == false)
        {
            // Normal
            if (mViewMode == VIEWMODE_SINGLE)
            {
                strTitle = mCurChannel.channel.channelNameTotal;
            }
            else
            {
                // Quadrant names are joined in the order LU, RU, LB, RB with single spaces; names
                // A, B, C and D give A B C D.
                strTitle += mCurChannelMulti.channelLU.channelNameTotal;
                strTitle += " ";
                strTitle += mCurChannelMulti.channelRU.channelNameTotal;
                strTitle += " ";
                strTitle += mCurChannelMulti.channelLB.channelNameTotal;
                strTitle += " ";
                strTitle += mCurChannelMulti.channelRB.channelNameTotal;
            }
        }
        else
        {
            // Demo
            if (mDemoXMLItems.size() < 4)
            {
                strTitle += "4SeTV";
            }
            else
            {
                DMTDemoXMLItem pDMTDemoXMLItem0 = mDemoXMLItems.get(0);
                DMTDemoXMLItem pDMTDemoXMLItem1 = mDemoXMLItems.get(1);
                DMTDemoXMLItem pDMTDemoXMLItem2 = mDemoXMLItems.get(2);
                DMTDemoXMLItem pDMTDemoXMLItem3 = mDemoXMLItems.get(3);
                
                strTitle += pDMTDemoXMLItem0.mBroadcastName;
                strTitle += " ";
                strTitle += pDMTDemoXMLItem1.mBroadcastName;
                strTitle += " ";
                strTitle += pDMTDemoXMLItem2.mBroadcastName;
                strTitle += " ";
                strTitle += pDMTDemoXMLItem3.mBroadcastName;
            }
        }
        
        return strTitle;
    }
}
