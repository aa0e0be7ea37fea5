/*
 * Runs the app's startup work on a background thread that has its own Looper. That thread receives
 * command-manager status messages and download-complete messages, and its handler methods parse
 * downloaded XML files and start the next downloads. startSequence fetches the shared managers
 * from the application, registers a broadcast receiver that turns download IDs into handler
 * message codes, and starts the worker. The worker then either fetches the demo XML or begins the
 * version checks, the channel-list check and the DMS browse. The channel list and the DMS browse
 * each set a flag under this object's lock, and the UI handler is told to play once both flags are
 * set. mSeq records the latest download step, so that a download ID the receiver cannot match is
 * treated as a logo image or as the demo XML.
 */
package com.gallatec.setv.data;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallatec.setv.SeTVApplication;
import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.server.BrowseDMSDevice;
import com.gallatec.setv.util.CommonUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class DMTStartupSequence {
	public static final CommonLog Log = LogFactory.createLog();

	/**
	 * Step codes stored in mSeq by the download* methods; the receiver acts only on LOGOIMAGEFILE
	 * and DEMOXML, and any other value falls to its default branch.
	 */
	public static final int SEQ_DOWNLOAD_NONE = 0;
	public static final int SEQ_DOWNLOAD_LOGOVERSIONXML = 48;
	public static final int SEQ_DOWNLOAD_LOGOIMAGEXML = 49;
	public static final int SEQ_DOWNLOAD_LOGOIMAGEFILE = 50;
	public static final int SEQ_DOWNLOAD_DEMOXML = 53;

	/**
	 * Written by whichever thread calls a download* method and read in the receiver; it holds only
	 * the most recent step, not a history.
	 */
	private int mSeq = SEQ_DOWNLOAD_NONE;
	private boolean mIsExit = false;
	private boolean mbDMSMediaItemDownloadCompleted = false;
	private boolean mbChannelListDownloadCompleted = false;
	
	private Context				mContext = null;
	private DMTInfoManager		mInfoManager = null;
	private DMTCommandManager	mCommandManager = null;
	private DMTDownloadManager	mDownloadManager = null;
	private ChannelImageManager mChannelImageManager = null;

	/**
	 * Created by the worker thread inside run(), so it stays null until that thread starts; the
	 * receiver checks for null and drops completions that arrive earlier.
	 */
	private StartUpSequenceHandler mHandler = null;
	private Thread mThread = null;
	/**
	 * Receives progress codes (channel list received, play HLS, download complete) from the worker
	 * thread and from the DMS browse thread.
	 */
	private Handler mUIHandler = null;
	private StartUpSequenceRunnable mRunable = null;
	
	/**
	 * Only keeps the context; the managers are fetched lazily by startSequence.
	 */
	public DMTStartupSequence(Context ctx) {
		mContext = ctx;
	}
	
	/* Start-up sequence */
	public void startSequence(Handler uiHandler) {
		Log.d("startSequence");

		// Each manager is fetched only while its field is null, so a later start reuses it; the
		// receiver is passed to openManager only when the download manager is first obtained.
		if (null == mInfoManager) {
			mInfoManager = SeTVApplication.getInstance().getInfoManager();
		}
		if (null == mCommandManager) {
			mCommandManager = SeTVApplication.getInstance().getCommandManager();
		}
		if (null == mDownloadManager) {
			mDownloadManager = SeTVApplication.getInstance().getDownloadManager();
			mDownloadManager.openManager(mDownloadCompleteReceiver);
		}
		if (null == mChannelImageManager) {
			mChannelImageManager = SeTVApplication.getInstance().getChannelImageManager();
		}

		// Each start creates a new runnable and thread; mHandler is replaced once the new thread
		// runs.
		mRunable = new StartUpSequenceRunnable();
		mThread = new Thread(mRunable);
		mThread.start();
		
		mUIHandler = uiHandler;
	}

	public void stopSequence() {
		Log.d("stopSequence");
		
		if (null != mDownloadManager) {
			mDownloadManager.closeManager();
		}

		// Works only when a worker was started: queued messages are dropped, and the command
		// manager's callback is cleared so it stops posting. Quitting the Looper then makes
		// Looper.loop() return in run().
		if (mThread != null) {
			clearMessages();
			mCommandManager.setStatusCallbackHandler(null);
			mHandler.getLooper().quit();
			mThread = null;
			mRunable = null;
		}
	}
	
	public void exitSequence() 
	{
		Log.d("exitSequence");
		mIsExit = true;
	}
	
	/* check ChannelList & Logo images. */
	public void checkChannelListAndLogoImages() {
		Log.d("checkChannelListAndLogoImages");
		
		// Both flags are cleared before the two loads begin, so a completion left from an earlier
		// round cannot trigger playback on its own.
		mbDMSMediaItemDownloadCompleted = false;
		mbChannelListDownloadCompleted = false;
		
		// The version check command and the two version XML downloads only start work; their
		// results arrive later as handler messages (the XML completions come through the
		// receiver).
		mCommandManager.sendDoCheckVersion();
		
		// Download 2 xml files for system check
		downloadServerVersionXML();
		downloadTextVersionXML();

		// check channel list
		mCommandManager.checkChannelSeedInfo();
		
		// request getList
		requestDMTDirectory(mContext);
	}
	
	public void handleMessageGetScanSeed(Message msg) {
		Log.d("handleMessageGetScanSeed");
		
		Bundle bundle = msg.getData();
		if (null != bundle) {
			// If the stored seed equals the received one and a channel list is cached, the cached
			// list is reused. Otherwise the new seed waits in mScanSeedTmp and is committed only
			// when the list arrives. Example: stored 7, received 7, 12 channels cached, so reuse;
			// received 8, so the list is requested and mScanSeed stays 7 until then. A missing key
			// reads as 0.
			int iScanSeed = bundle.getInt("key_scanseed");
			int size = mInfoManager.mChannelListSingle.mChannels.size();
			if (mInfoManager.mScanSeed == iScanSeed && size > 0) {
				// Two independent loads must both finish: the channel list and the DMS browse.
				// Whichever sets its flag second sends MSGCMD_UI_PLAY_HLS; each sets and checks under this lock.
				// The flags are reset in checkChannelListAndLogoImages().
				synchronized (this) {
					mbChannelListDownloadCompleted = true;
					if (mbDMSMediaItemDownloadCompleted) {
						// loading finished
						mUIHandler.sendEmptyMessageDelayed(DMTCommandManager.MSGCMD_UI_PLAY_HLS, 100);
					}
				}
				// The logo check runs only once a channel list is known, because logo matching
				// walks that list.
				downloadLogoVersionXML();
			}
			else {
				// get channel list
				mInfoManager.mScanSeedTmp = iScanSeed;
				
				Log.d("Send Get Channel List");
				mCommandManager.sendGetChannelList();
			}
		}
	}
	
	public void handleMessageGetChannelList() {
		Log.d("handleMessageGetChannelList");
		// channel list received
		mUIHandler.sendEmptyMessageDelayed(DMTCommandManager.MSGCMD_RECEIVED_CHANNELLIST, 100);
		// Committing the pending seed here means that a later scan-seed message with the same
		// value finds a match and skips the download.
		mInfoManager.mScanSeed = mInfoManager.mScanSeedTmp;
		synchronized (this) {
			mbChannelListDownloadCompleted = true;
			if (mbDMSMediaItemDownloadCompleted) {
				// loading finished
				mUIHandler.sendEmptyMessageDelayed(DMTCommandManager.MSGCMD_UI_PLAY_HLS, 100);
			}
		}
		
		// check logo version after getting the channel list
		downloadLogoVersionXML();
	}
	
	public void requestDMTDirectory(final Context context) 
	{
		Log.e("requestDMTDirectory");		
		
		// Browsing runs on its own thread so the worker Looper keeps handling messages. Each
		// container has its own try, so one failure leaves that list unchanged without stopping
		// the rest. The completion flag is set even if all four fail.
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{				
				try {
					mInfoManager.mMediaItemList_Tuner = BrowseDMSDevice.getItems(context, "0/TUNER/ATSC_TUNER");
				} catch (Exception e) {
					
					e.printStackTrace();
				}
								
				try {					
					mInfoManager.mMediaItemList_TunerLive = BrowseDMSDevice.getItems(context, "0/TUNER_LIVE/ATSC_TUNER");
				} catch (Exception e) {					
					e.printStackTrace();
				}

				try {
					mInfoManager.mMediaItemList_VideoConf = BrowseDMSDevice.getItems(context, "0/VIDEOCONF");			
				} catch (Exception e) {					
					e.printStackTrace();
				}
				
				try {					
					mInfoManager.mMediaItemList_VideoConfLive = BrowseDMSDevice.getItems(context, "0/VIDEOCONF_LIVE");
				} catch (Exception e) {					
					e.printStackTrace();
				}
				
				// Locks the outer instance, the same monitor that synchronized(this) uses in the
				// handler methods, so the flag checks cannot interleave.
				synchronized (DMTStartupSequence.this) {
					mbDMSMediaItemDownloadCompleted = true;
					if (mbChannelListDownloadCompleted) {
						// loading finished
						mUIHandler.sendEmptyMessageDelayed(DMTCommandManager.MSGCMD_UI_PLAY_HLS, 100);
					}
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Maps DownloadManager completion broadcasts to worker messages. Fixed files are matched
	 * against IDs stored in the download manager, and any other ID is classified by mSeq. A
	 * broadcast without the ID extra yields 0.
	 */
	private BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() 
	{
		@Override public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			
			Log.d("download - BroadcastReceiver ID-" + id);
			
			if 	(id == mDownloadManager.mIDServerVersionXML) {
				if (null != mHandler)
				mHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_SERVERVERSIONXML);
			}
			else if (id == mDownloadManager.mIDTextVersionXML) {
				if (null != mHandler)
				mHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_TEXTVERSIONXML);
			}
			else if (id == mDownloadManager.mIDTextXML) {
				if (null != mHandler)
				mHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_TEXTXML);
			}
			else if (id == mDownloadManager.mIDLogoVersionXML) {
				if (null != mHandler)
				mHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOVERSIONXML);
			}
			else if (id == mDownloadManager.mIDLogoImageXML) {
				if (null != mHandler)
				mHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEXML);
			}
			else {
				// Logo image downloads have no stored ID. So while the latest step is a logo
				// image, any unmatched ID is treated as an image and passed on under
				// "key_imageid". The demo XML is accepted only when its ID matches exactly.
				switch(mSeq) {
					case SEQ_DOWNLOAD_LOGOIMAGEFILE: 
						if (null != mHandler) {
							Message msg = mHandler.obtainMessage();
							msg.what = DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE;
							Bundle bundle = new Bundle();
							bundle.putLong("key_imageid", id);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						break;
					case SEQ_DOWNLOAD_DEMOXML: 
						if (id != mDownloadManager.mIDDemoXML) {
							Log.d("Ingnoring unrelated download - DEMOXML" + id);
						}
						else {
							if (null != mHandler)
							mHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_DEMOXML);
						}
						break;
					default:
						Log.d("Ingnoring nocase download - " + id);
						break;
				}					
			}
		}
	};	
	
	public void reloadChannelImageWithChannelList(ArrayList<DMTOneChannel> channels) {
		int nCount = mInfoManager.mChannelListSingle.mChannels.size();
		for (int i = 0; i < nCount; i++) {
			DMTOneChannel oneChannel = mInfoManager.mChannelListSingle.mChannels.get(i);
			String imageFileName = oneChannel.channel.channelImageName + "@2x.png";
			DMTLogoImageItem logoItem = findItemByID(mInfoManager.mLogoImageList.mLogoFiles, oneChannel.channel.channelImageName);
			if (logoItem != null) {
				boolean bOK = mChannelImageManager.addChannelImageWithImageFileName(imageFileName);
				if (!bOK) {
					downloadLogoImageFiles(imageFileName);
				}
			}					
		}
	}
	
	public void handleMessageGetLogoVersionXML() {
		Log.d("handleMessageGetLogoVersionXML");
		
		// An empty URL for the logo version download ends processing with no further step.
		String fileURL = mDownloadManager.getDownloadedFileURL(mDownloadManager.mIDLogoVersionXML);
		if (!fileURL.isEmpty()) {
			// logo_version.xml is the stored copy and logo_vtemp.xml the newly downloaded one. The
			// temp file is promoted only after the image XML is handled, so an update that does
			// not finish is compared again on the next start.
			String strPathWithSlash = mDownloadManager.getDownloadFolder() + "/" ;
			
			DOMParserLogoVeriosnXML xmlParsero = new DOMParserLogoVeriosnXML();
			boolean bOK = xmlParsero.parseDocument(strPathWithSlash + "logo_version.xml");
			// If the stored version cannot be parsed, the full image XML is fetched; if only the
			// new copy fails to parse, nothing is done and the temp file stays.
			if (!bOK)
			{
				Log.d("logo_version.xml pasrsing error !!!");
				downloadLogoImageXML();
			}
			else
			{
				DOMParserLogoVeriosnXML xmlParsern = new DOMParserLogoVeriosnXML();
				bOK = xmlParsern.parseDocument(strPathWithSlash + "logo_vtemp.xml");
				if (!bOK)
				{
					Log.d("logo_version_t.xml pasrsing error !!!");
				}
				else
				{
					// Compare with new and old date.
					long dateN = xmlParsern.getVersionDate();
					long dateO = xmlParsero.getVersionDate();
					// With equal dates, images come from disk. When mbLoadLocalImageItem is set,
					// the logo list is reloaded and each image falls back to a download; otherwise
					// the images are loaded straight from the channel list.
					if (dateN == dateO)
					{
						Log.d("LogoVersionXML date is same!!!");
						mDownloadManager.DeleteFile("logo_vtemp.xml");
						
						/* Reload the local logo image list when requested */
						if (mInfoManager.mbLoadLocalImageItem) {
							mInfoManager.loadLogoImageItems();
							reloadChannelImageWithChannelList(mInfoManager.mChannelListSingle.mChannels);
							mInfoManager.mbLoadLocalImageItem = false;
							mUIHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE);
						}
						else {
							mChannelImageManager.loadChannelImageWithChannelList(mInfoManager.mChannelListSingle.mChannels);
							mUIHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE);
						}
					}
					else
					{
						Log.d("LogoVersionXML date is different!!!");
						// With differing dates, the old image list is loaded from disk when
						// present, so that the per-logo date comparison in
						// handleMessageGetLogoImageXML has old dates to use.
						boolean bExist = mDownloadManager.IsExistFile(strPathWithSlash + "logo_files_img.xml");
						if (bExist) {
							mInfoManager.loadLogoImageItems();
						}
						mInfoManager.mbLoadLocalImageItem = false;
						downloadLogoImageXML();
					}						
				}	
			}
		}
	}		
									
	private DMTLogoImageItem findItemByID(ArrayList<DMTLogoImageItem> logoFiles, String sID)
	{
		if (logoFiles != null)
		{
			int count = logoFiles.size();
			// Linear search that returns the first item whose mID equals sID, or null when the
			// list is null or has no match.
			for (int idx = 0; idx < count; idx++)
			{
				DMTLogoImageItem pItem = logoFiles.get(idx);
				if (pItem.mID.equals(sID)) 
					return pItem;
			}
		}
		return null;
	}
	
	public void handleMessageGetLogoImageXML() {
		Log.d("Enter: handleMessageGetLogoImageXML");
		
		String fileURL = mDownloadManager.getDownloadedFileURL(mDownloadManager.mIDLogoImageXML);
		if (!fileURL.isEmpty()) {	
			String strPathWithSlash = mDownloadManager.getDownloadFolder() + "/" ;
	
			DOMParserLogoImageXML xmlParserN = new DOMParserLogoImageXML();
			// The parse result is not checked; a null list means nothing is replaced and the
			// version files stay as they are.
			xmlParserN.parseDocument(strPathWithSlash + "logo_files_ftemp.xml");
			ArrayList<DMTLogoImageItem> logoFilesN = xmlParserN.getLogoFiles();
			if (logoFilesN == null) {
				Log.d("new getLogoFiles is null!!!");
			}
			else {			
				// The new list becomes logo_files_img.xml before any image downloads start.
				mDownloadManager.DeleteFile("logo_files_img.xml");
				mDownloadManager.RenameFile("logo_files_ftemp.xml", "logo_files_img.xml");
	
				// Compare the new downloaded logo image file xml with current channel list
				int nCount = mInfoManager.mChannelListSingle.mChannels.size();
				// With no list in memory, every channel that has an entry in the new list is
				// downloaded, and the new list is saved.
				if (mInfoManager.mLogoImageList == null) {
					// Update all image files
					Log.d("handleMessageGetLogoImageXML --- Update image with new LogoImageXML");
					for (int i = 0; i < nCount; i++) {
						DMTOneChannel oneChannel = mInfoManager.mChannelListSingle.mChannels.get(i);
						String imageFileName = oneChannel.channel.channelImageName + "@2x.png";
						DMTLogoImageItem logoItemN = findItemByID(logoFilesN, oneChannel.channel.channelImageName);
						if (logoItemN != null) {
							downloadLogoImageFiles(imageFileName);
						}
					}
					
					// Save new logo image list
					mInfoManager.mLogoImageList = new DMTLogoImageList();
					mInfoManager.mLogoImageList.setLogoImageItems(logoFilesN);
					mInfoManager.saveLogoImageItems();
				}
				else {

					// Update Different date value image files
					Log.d("handleMessageGetLogoImageXML --- Update image with diffdate");
					for (int i = 0; i < nCount; i++) {
						DMTOneChannel oneChannel = mInfoManager.mChannelListSingle.mChannels.get(i);
						String imageFileName = oneChannel.channel.channelImageName + "@2x.png";
						DMTLogoImageItem logoItemO = findItemByID(mInfoManager.mLogoImageList.mLogoFiles, oneChannel.channel.channelImageName);
						DMTLogoImageItem logoItemN = findItemByID(logoFilesN, oneChannel.channel.channelImageName);
						// Per channel: new but not in the old list, download; in both lists with
						// equal mDate, load from disk and download on failure; dates differ,
						// download; missing from the new list, nothing. Example: old date 100 and
						// new 100 loads from disk, new 120 downloads.
						if (null == logoItemO) {
							if (logoItemN != null) {
								downloadLogoImageFiles(imageFileName);
							}					
						}
						else if (logoItemN != null) {						
							if (logoItemN.mDate == logoItemO.mDate) {
								boolean bOK = mChannelImageManager.addChannelImageWithImageFileName(imageFileName);
								if (!bOK) {
									downloadLogoImageFiles(imageFileName);
								}
							}
							else {
								downloadLogoImageFiles(imageFileName);
							}
						}
					}	
				}

				// The version file is swapped last, once the image list and downloads are in
				// place.
				mDownloadManager.DeleteFile("logo_version.xml");
				mDownloadManager.RenameFile("logo_vtemp.xml", "logo_version.xml");

				Log.d("Leave: handleMessageGetLogoImageXML");
			}
		}	
	}
	
	public void handleMessageGetLogoImageFile(Message msg) {
		Log.d("handleMessageGetLogoImageFile");
		
		Bundle bundle = msg.getData();
		if (null != bundle) {
			long id = bundle.getLong("key_imageid");
			// The download's title is used as the image file name; with an empty title, no image
			// is added and the UI is not notified.
			String imageFileName = mDownloadManager.getDownloadedFileTitle(id);
			if (!imageFileName.isEmpty()) {
				mChannelImageManager.addChannelImageWithImageFileName(imageFileName);
				// The UI is notified once per image file, so it can refresh as logos arrive.
				mUIHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE);
			}
		}			
	}
	
	public void handleMessageDemoXML(Message msg) {
		Log.d("handleMessageDemoXML");
		
		String fileURL = mDownloadManager.getDownloadedFileURL(mDownloadManager.mIDDemoXML);
		if (!fileURL.isEmpty()) {
			String strPathWithSlash = mDownloadManager.getDownloadFolder() + "/" ;
	
			DOMParserDemoXML xmlParser = new DOMParserDemoXML();
			// Each demo item's image is loaded as "<mImageName>@2x.png", and null items are
			// skipped; the logo version check then runs, just as it does after the channel list.
			xmlParser.parseDocument(strPathWithSlash + "demo.xml");
			mInfoManager.mDemoXMLItems = xmlParser.getDemoXMLItems();
			
			int nCount = mInfoManager.mDemoXMLItems.size();
			for (int i = 0; i < nCount; i++) {
				DMTDemoXMLItem pItem = mInfoManager.mDemoXMLItems.get(i);
				if (pItem != null) {
					mChannelImageManager.addChannelImageWithImageFileName(pItem.mImageName + "@2x.png");
				}
			}
			
			downloadLogoVersionXML();	
			mUIHandler.sendEmptyMessage(DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_DEMOXML);
		}	
	}
	
	public void handleMessageServerVersionXML(Message msg) {
		Log.d("handleMessageServerVersionXML");
		
		String fileURL = mDownloadManager.getDownloadedFileURL(mDownloadManager.mIDServerVersionXML);
		if (!fileURL.isEmpty()) {	
			String strPathWithSlash = mDownloadManager.getDownloadFolder() + "/" ;
	
			DOMParserServerVeriosnXML xmlParser = new DOMParserServerVeriosnXML();
			boolean bOK = xmlParser.parseDocument(strPathWithSlash + "firmware_version.xml");
			if (!bOK)
			{
				Log.d("firmware_version.xml pasrsing error !!!");
				mDownloadManager.DeleteFile("firmware_version.xml");
			}
			else
			{		
				String strText = xmlParser.getVersionText();
				// Splits on '.' into at most three numeric parts; "1.2.3" sets 1, 2 and 3, and
				// "2.5" sets major 2 and medium 5 while leaving minor as it was. Parts after the
				// third are ignored. A non-numeric part throws NumberFormatException from this
				// handler.
				StringTokenizer strToken = new StringTokenizer(strText, ".");
				if (strToken.hasMoreTokens()) {
					String strMajor = strToken.nextToken(".");
					mInfoManager.mServerVersionMajor = (int)Long.parseLong(strMajor);
					if (strToken.hasMoreTokens()) {
						String strMedium = strToken.nextToken(".");
						mInfoManager.mServerVersionMedium = (int)Long.parseLong(strMedium);
						if (strToken.hasMoreTokens()) {
							String strMinor = strToken.nextToken(".");
							mInfoManager.mServerVersionMinor = (int)Long.parseLong(strMinor);
						}
					}					
				}
			}	
		}	
	}
	
	public void handleMessageTextVersionXML(Message msg) {
		Log.d("handleMessageTextVersionXML");
		
		String fileURL = mDownloadManager.getDownloadedFileURL(mDownloadManager.mIDTextVersionXML);
		if (!fileURL.isEmpty()) {
			String strPathWithSlash = mDownloadManager.getDownloadFolder() + "/" ;
	
			DOMParserTextVeriosnXML xmlParsero = new DOMParserTextVeriosnXML();
			boolean bOK = xmlParsero.parseDocument(strPathWithSlash + "text_version.xml");
			// If the stored text version cannot be parsed, the text XML is fetched; the new version
			// replaces it once that download is done.
			if (!bOK)
			{
				Log.d("text_version.xml pasrsing error !!!");
				downloadTextXML();
			}
			else
			{
				DOMParserTextVeriosnXML xmlParsern = new DOMParserTextVeriosnXML();
				// text_vtemp.xml is the newly downloaded version; if it cannot be parsed, nothing
				// is done and the temp file is left in place.
				bOK = xmlParsern.parseDocument(strPathWithSlash + "text_vtemp.xml");
				if (!bOK)
				{
					Log.d("text_vtemp.xml pasrsing error !!!");
				}
				else
				{
					// Compare with new and old date.
					long dateN = xmlParsern.getVersionDate();
					long dateO = xmlParsero.getVersionDate();
					// With equal dates, the cached text_files.xml is parsed into mTextXMLItems;
					// differing dates fetch the text XML, whose handler promotes the temp version.
					if (dateN == dateO)
					{
						Log.d("TextVersionXML date is same!!!");
						mDownloadManager.DeleteFile("text_vtemp.xml");
						
						DOMParserTextXML xmlParser = new DOMParserTextXML();
						xmlParser.parseDocument(strPathWithSlash + "text_files.xml");
						mInfoManager.mTextXMLItems = xmlParser.getTextXMLs();
					}
					else
					{
						Log.d("TextVersionXML date is different!!!");
						downloadTextXML();
					}						
				}
			}
		}	
	}
	
	public void handleMessageTextXML(Message msg) {
		Log.d("handleMessageTextXML");
		
		String fileURL = mDownloadManager.getDownloadedFileURL(mDownloadManager.mIDTextXML);
		if (!fileURL.isEmpty()) {	
			String strPathWithSlash = mDownloadManager.getDownloadFolder() + "/" ;
	
			DOMParserTextXML xmlParser = new DOMParserTextXML();
			// The temp version is promoted before parsing, so the next comparison uses the version
			// that matches this text_files.xml.
			mDownloadManager.DeleteFile("text_version.xml");
			mDownloadManager.RenameFile("text_vtemp.xml", "text_version.xml");		
			xmlParser.parseDocument(strPathWithSlash + "text_files.xml");
			mInfoManager.mTextXMLItems = xmlParser.getTextXMLs();
		}	
	}
	
	public void downloadServerVersionXML() {
		Log.d("downloadServerVersionXML");
		this.mDownloadManager.downloadServerVersionXML();
	}
	
	public void downloadTextVersionXML() {
		Log.d("downloadTextVersionXML");
		this.mDownloadManager.downloadTextVersionXML();
	}
	
	public void downloadTextXML() {
		Log.d("downloadTextXML");
		this.mDownloadManager.downloadTextXML();
	}
	
	public void downloadLogoVersionXML() {
		Log.d("downloadLogoVersionXML");
		// The logo and demo downloads set mSeq before they start, so the receiver can classify
		// their IDs when the broadcast arrives; the server and text downloads are matched by
		// stored ID, so they leave mSeq alone.
		this.mSeq = SEQ_DOWNLOAD_LOGOVERSIONXML;
		this.mDownloadManager.downloadLogoVersionXML();
	}
	
	public void downloadLogoImageXML() {
		Log.d("downloadLogoImageXML");
		this.mSeq = SEQ_DOWNLOAD_LOGOIMAGEXML;
		this.mDownloadManager.downloadLogoImageXML();
	}
	
	public void downloadLogoImageFiles(String strName) {
		Log.d("downloadLogoImageFiles " + strName);
		this.mSeq = SEQ_DOWNLOAD_LOGOIMAGEFILE;
		this.mDownloadManager.downloadLogoImageFiles(strName);
	}		
	
	public void downloadDemoXML() {
		Log.d("downloadDemoXML");
		this.mSeq = SEQ_DOWNLOAD_DEMOXML;
		this.mDownloadManager.downloadDemoXML();
	}
	
	private void clearMessages() {
		// Removes pending messages with codes 48 and 49 from the worker handler before its Looper
		// is quit.
		if (mHandler != null) {
			if (mHandler.hasMessages(48)) {
				mHandler.removeMessages(48);
			}
			if (mHandler.hasMessages(49)) {
				mHandler.removeMessages(49);
			}
		}
	}
	
	/**
	 * Handles messages on the worker thread, one at a time, so all the handler methods run in
	 * sequence; unknown codes are ignored.
	 */
	private class StartUpSequenceHandler extends Handler {

		/**
		 * The no-argument form binds to the calling thread's Looper, which is why run() creates it
		 * only after Looper.prepare().
		 */
		public StartUpSequenceHandler() {
			super();
		}

		public StartUpSequenceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case DMTCommandManager.MSGCMD_RECEIVED_SCANSEED:	// scan seed received
					handleMessageGetScanSeed(msg);
					break;

				case DMTCommandManager.MSGCMD_RECEIVED_CHANNELLIST:	// channel list received
					handleMessageGetChannelList();
					break;
					
				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOVERSIONXML:	// logo version xml downloaded
					handleMessageGetLogoVersionXML();
					break;
					
				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEXML:	// logo image xml downloaded
					handleMessageGetLogoImageXML();
					break;
					
				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE:	// logo image file downloaded
					handleMessageGetLogoImageFile(msg);
					break;
					
				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_DEMOXML:	// demo xml downloaded
					handleMessageDemoXML(msg);
					break;

				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_SERVERVERSIONXML:	// server version xml downloaded
					handleMessageServerVersionXML(msg);
					break;
					
				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_TEXTVERSIONXML:	// text version xml downloaded
					handleMessageTextVersionXML(msg);
					break;
					
				case DMTDownloadManager.MSG_DOWNLOAD_COMPLETE_TEXTXML:	// text xml downloaded
					handleMessageTextXML(msg);
					break;
					
				default:
					break;
			}
		}
	}      
    //END-STARTUP SEQUENCE
	
	class StartUpSequenceRunnable implements Runnable {		
		@Override
		public void run() {	
			Log.e("StartUpSequenceRunnable started...");
			
			// prepare() must come before the handler is created so the handler binds to this
			// thread; the callback handler is set before any command is sent, so replies reach it.
			Looper.prepare();
			
			mHandler = new StartUpSequenceHandler();
			mCommandManager.setStatusCallbackHandler(mHandler);
			
			// Without network, no startup work begins and the thread ends without entering the
			// loop.
			if (CommonUtil.checkNetworkState(mContext)) {			
				if (mInfoManager.mIsDemoMode) {
					downloadDemoXML();
				}
				else {
					checkChannelListAndLogoImages();
				}
	
				// Blocks and dispatches messages until stopSequence quits this Looper; afterwards
				// the command callback is cleared.
				Looper.loop();
	
				mCommandManager.setStatusCallbackHandler(null);
				Log.e("StartUpSequenceRunnable stoped...");
			}
		}
	}
}
