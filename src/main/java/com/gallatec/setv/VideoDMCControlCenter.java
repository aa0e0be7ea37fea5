/*
 * Builds DIDL-Lite metadata for the item picked for casting and sends play, pause, stop and volume
 * requests to a UPnP renderer through a MultiPointController, each request on a new thread. A
 * caller sets the renderer with setDMRDevice and the controller with setMultiPointController
 * before making any request. startCastMedia then rebuilds the metadata from the info manager's
 * current item and title. Results come back through the callback interface on the worker thread,
 * not the caller's thread: volume values through onVideoDMCControlCenterCallback, and play, stop
 * and error states through onPlayEngineCallBack. The mPlaying flag, set by the first start and
 * cleared by each stop, decides whether a new cast first pauses and stops the old one.
 */
package com.gallatec.setv;

import android.text.TextUtils;

import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.upnp.MediaItem;
import com.gallatec.setv.upnp.MultiPointController;
import com.gallatec.setv.util.LogFactory;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;

public class VideoDMCControlCenter {
	
	private final static CommonLog log = LogFactory.createLog(); 
	
	
	/**
	 * Receives all results. For the first method, msg_id is a DMCCALLBACK value and param_value is
	 * a volume or 0. For the second method, msg_id is a PLAYER value; the shown code sends only
	 * PLAYER_PLAY, PLAYER_STOP and PLAYER_ERROR.
	 */
	public interface IVideoDMCControlCenterCallback {
		
		/**
		 * The two constant groups reuse the values 0 to 3, so the method a value arrives through,
		 * not the number itself, tells which group it belongs to.
		 */
		int DMCCALLBACK_VOLUME_MAX	= 0;
		int DMCCALLBACK_VOLUME_CUR	= 1;
		int DMCCALLBACK_STOPPED_AND_SINGLEPLAY = 2;
		int DMCCALLBACK_STOPPED_AND_MOSAICPLAY = 3;
		
		int	PLAYER_LOADING			= 0;
		int PLAYER_PLAY				= 1;
		int PLAYER_STOP				= 2;
		int PLAYER_PAUSE			= 3;
		int PLAYER_PREPARE_SYNC		= 4;
		int PLAYER_PREPARE_COMPLETE	= 5;
		int PLAYER_PLAY_COMPLETE	= 6;
		int PLAYER_ERROR			= 7;
		
		void onVideoDMCControlCenterCallback( int msg_id, int param_value );
		void onPlayEngineCallBack( int msg_id );
	}
	// The ones SeTVDMCControlActivity reads through this class.
	final static int DMCCALLBACK_VOLUME_MAX = IVideoDMCControlCenterCallback.DMCCALLBACK_VOLUME_MAX;
	final static int DMCCALLBACK_VOLUME_CUR = IVideoDMCControlCenterCallback.DMCCALLBACK_VOLUME_CUR;
	final static int DMCCALLBACK_STOPPED_AND_SINGLEPLAY = IVideoDMCControlCenterCallback.DMCCALLBACK_STOPPED_AND_SINGLEPLAY;
	final static int DMCCALLBACK_STOPPED_AND_MOSAICPLAY = IVideoDMCControlCenterCallback.DMCCALLBACK_STOPPED_AND_MOSAICPLAY;
	final static int PLAYER_LOADING = IVideoDMCControlCenterCallback.PLAYER_LOADING;
	final static int PLAYER_PLAY = IVideoDMCControlCenterCallback.PLAYER_PLAY;
	final static int PLAYER_STOP = IVideoDMCControlCenterCallback.PLAYER_STOP;
	final static int PLAYER_PAUSE = IVideoDMCControlCenterCallback.PLAYER_PAUSE;
	final static int PLAYER_PREPARE_COMPLETE = IVideoDMCControlCenterCallback.PLAYER_PREPARE_COMPLETE;
	final static int PLAYER_PLAY_COMPLETE = IVideoDMCControlCenterCallback.PLAYER_PLAY_COMPLETE;
	final static int PLAYER_ERROR = IVideoDMCControlCenterCallback.PLAYER_ERROR;

	/**
	 * Set only in startCastMedia's first branch and cleared by the three stop methods before their
	 * threads run, so it follows the requests made, not a state the renderer has confirmed.
	 */
	private boolean				mPlaying = false;
	private Device				mDMRDevice = null;
	private	MultiPointController 	mController = null;
	/**
	 * Written only when makeMetaData gets as far as a media item. If it returns early, this keeps
	 * the path from the last successful call.
	 */
	private String				mContentPath;
	private String				mContentMetaData;
	DMTInfoManager				mInfoMng = null;
	IVideoDMCControlCenterCallback				mCallBack = null;
	
	
	/**
	 * The info manager is fetched once from the application singleton, so every later item and
	 * title comes from that shared instance.
	 */
	public VideoDMCControlCenter( IVideoDMCControlCenterCallback callBackInterface ) {
		mCallBack = callBackInterface;
		mInfoMng = SeTVApplication.getInstance().getInfoManager();
	}
	
	/**
	 * Resets the metadata to empty first. If the controller, device or item is missing,
	 * startCastMedia therefore sends an empty metadata string together with whatever path was
	 * stored last.
	 */
	public void makeMetaData() {
		mContentMetaData = "";
		
		if (mController == null || mDMRDevice == null) {
			log.v("Controller or Device is null, finish this activity");
			return;
		}
		
		MediaItem mediaItem = mInfoMng.getCurrentMediaItemForDMR();
		if (mediaItem == null) {
			log.v("mediaItem is null, finish this activity");
			return;
		}
		
   		// The raw URL is kept unescaped for the play request; only the copy written inside res is
   		// escaped below.
   		mContentPath = mediaItem.resInfo.res;
		
		//Make metadata
		String metaData	= "<?xml version=\"1.0\"?>"
							+ "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
							+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
							+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
							+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
							+ "<item";
		// The id, parentID, class and protocolInfo values are inserted as given; only the title
		// and URL go through htmlEncode. With id 12 and parentID 3, the element opens as <item
		// id="12" parentID="3" restricted="1">.
		String metaTmp = String.format(" id=\"%s\"", mediaItem.stringid);
		metaData += metaTmp;			
		metaTmp = String.format(" parentID=\"%s\" restricted=\"1\"", mediaItem.parentID);
		metaData += metaTmp;
		metaData += ">";
		metaTmp = String.format("<dc:title>%s</dc:title>", TextUtils.htmlEncode(mInfoMng.getTitleForCasting()));
		metaData += metaTmp;
		// The class element and the opening of res share one format string. protocolInfo and the
		// closing '>' follow, which leaves the res body for the URL.
		metaTmp = String.format("<upnp:class>%s</upnp:class><res ", mediaItem.objectClass);
		metaData += metaTmp;
		metaTmp = String.format("protocolInfo=\"%s\"", mediaItem.resInfo.protocolInfo);
		metaData += metaTmp;
		metaData += ">";
		
		
		// The title and the URL are XML-escaped, so an '&' in a query or a name keeps the document
		// well formed. If the conversion throws, the res element is written empty.
		String encUrl = "";
		try {
			encUrl = TextUtils.htmlEncode(mediaItem.resInfo.res);
		} catch (Exception e) {
		}
		metaTmp = String.format("%s</res></item></DIDL-Lite>", encUrl);
		metaData += metaTmp;
		
		mContentMetaData = metaData;
	}
	
	public void setDMRDevice(Device dev) {
		mDMRDevice = dev;
	}
	
	public void setMultiPointController(MultiPointController ctrl) {
		mController = ctrl;
	}
	
	/**
	 * Returns at once; the value arrives later as DMCCALLBACK_VOLUME_MAX. A zero or negative
	 * reading is reported as 0, so -1 becomes 0. The lock covers only creating the thread, not the
	 * network call.
	 */
	public synchronized void getMaxVolume() {
		Thread th = new Thread() {
			public void run() {
				int maxvolumeValue = mController.getMaxVolumeValue(mDMRDevice);
				if (maxvolumeValue > 0) {
					log.v("get max volume value success, the value is " + maxvolumeValue);
				} else {
					maxvolumeValue = 0;
				}
				mCallBack.onVideoDMCControlCenterCallback( IVideoDMCControlCenterCallback.DMCCALLBACK_VOLUME_MAX, maxvolumeValue );
			}
		};
		th.start();
   	}

	/**
	 * The worker sends the level and reports nothing back, so a caller that wants the resulting
	 * level has to call getVolume afterwards.
	 */
	public synchronized void setVolume(final int volume) {
		Thread th = new Thread() {
			public void run() {
				mController.setVoice(mDMRDevice, volume);
			}
		};
		th.start();
   	}

	/**
	 * Passes the controller's reading straight through as DMCCALLBACK_VOLUME_CUR, without the
	 * clamp to 0 that getMaxVolume applies.
	 */
	public synchronized void getVolume() {
		Thread th = new Thread() {
			public void run() {
				int volume = mController.getVoice(mDMRDevice);
				mCallBack.onVideoDMCControlCenterCallback( IVideoDMCControlCenterCallback.DMCCALLBACK_VOLUME_CUR, volume );	
			}
		};
		th.start();
   	}

	/**
	 * True from the first startCastMedia until a stop method runs, whether or not the renderer
	 * accepted the play.
	 */
	public boolean isRemoteMoviePlaying() {
		return mPlaying;
	}

	public synchronized void startCastMedia() {
		// Metadata is rebuilt before either branch, and the worker thread sends the item as it is
		// now, even if another call rebuilds it before the request goes out.
		makeMetaData();
		// An anonymous class can capture only final locals, so the fields are copied here before
		// the thread is built.
		final String contentPath = mContentPath;
		final String contentMetaData = mContentMetaData;
		// While a cast is marked as running, the worker pauses and then stops the renderer, with
		// 10 ms sleeps between steps, before sending play. mPlaying stays true throughout.
		if(mPlaying) {
			// stop the current cast before playing the new content
			Thread th = new Thread() {
		        @Override
		        public void run() {
		        	mController.pause(mDMRDevice);
		        	try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
		        	mController.stop(mDMRDevice);
		        	try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        	boolean bOK;
		        	bOK = mController.play(mDMRDevice, contentPath, contentMetaData);
					// Only the result of play decides the report: PLAYER_PLAY on success,
					// PLAYER_ERROR otherwise. The pause and stop results are not checked.
					if (true == bOK) {
		             	mCallBack.onPlayEngineCallBack(IVideoDMCControlCenterCallback.PLAYER_PLAY);
		        	} else {
		             	mCallBack.onPlayEngineCallBack(IVideoDMCControlCenterCallback.PLAYER_ERROR);
		        	}
		        }
		    };
		    th.start();
		    
		}else{
			// The flag is set before the thread starts. A second startCastMedia issued soon after
			// therefore takes the stop-then-play path even if the first play has not yet returned.
			mPlaying = true;
			
			Thread th = new Thread() {
		        @Override
		        public void run() {
		        	boolean bOK;
		        	bOK = mController.play(mDMRDevice, contentPath, contentMetaData);
					if (true == bOK) {
		             	mCallBack.onPlayEngineCallBack(IVideoDMCControlCenterCallback.PLAYER_PLAY);
		        	} else {
		             	mCallBack.onPlayEngineCallBack(IVideoDMCControlCenterCallback.PLAYER_ERROR);
		        	}
		        }
		    };
		    th.start();
		}
	}
	
	/**
	 * Clears the flag at once. On the worker it pauses, waits 1 ms, stops, and reports PLAYER_STOP
	 * whatever the controller returned.
	 */
	public synchronized void stopCastMedia() {
		mPlaying = false;
		Thread th = new Thread() {
           	@Override
               public void run() {
               mController.pause(mDMRDevice);
               try {
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
               mController.stop(mDMRDevice);
               mCallBack.onPlayEngineCallBack(IVideoDMCControlCenterCallback.PLAYER_STOP);
            }
       		};
       	th.start();
	}
	
	/**
	 * Pauses, waits 10 ms and stops, then waits another 100 ms before sending
	 * DMCCALLBACK_STOPPED_AND_SINGLEPLAY with value 0. The receiver hears about the switch only
	 * after the stop request has gone out.
	 */
	public synchronized void stopCastMediaAndSinglePlay() {
		mPlaying = false;
		Thread th = new Thread() {
           	@Override
               public void run() {
               mController.pause(mDMRDevice);
               try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

               mController.stop(mDMRDevice);
                try {
        			Thread.sleep(100);			
        		} catch (InterruptedException e1) {
        			e1.printStackTrace();
        		}
                mCallBack.onVideoDMCControlCenterCallback( IVideoDMCControlCenterCallback.DMCCALLBACK_STOPPED_AND_SINGLEPLAY, 0);

            }
       		};
       	th.start();
	}
	
	/**
	 * Runs the same sequence and timings as stopCastMediaAndSinglePlay; only the callback code
	 * differs, DMCCALLBACK_STOPPED_AND_MOSAICPLAY.
	 */
	public synchronized void stopCastMediaAndMosaicPlay() {
		mPlaying = false;
		Thread th = new Thread() {
           	@Override
               public void run() {
               mController.pause(mDMRDevice);
               try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
               mController.stop(mDMRDevice);
                try {
        			Thread.sleep(100);			
        		} catch (InterruptedException e1) {
        			e1.printStackTrace();
        		}
                mCallBack.onVideoDMCControlCenterCallback( IVideoDMCControlCenterCallback.DMCCALLBACK_STOPPED_AND_MOSAICPLAY, 0);

            }
       		};
       	th.start();
	}
	
}
