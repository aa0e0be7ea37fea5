/*
 * Wraps the platform DownloadManager to fetch version, text, logo and demo files from fixed server
 * folders over Wi-Fi, and manages those files by name in a local folder. openManager must run
 * first: it obtains the system service and registers the caller's receiver for completion
 * broadcasts, and closeManager unregisters it. Most download methods delete the old copy of their
 * target, enqueue the request and store the returned ID in a public field, which a completion
 * broadcast's ID can be compared against. Rename, delete and existence checks only act on names
 * that resolve inside the folder set by setDownloadPath.
 */
package com.gallatec.setv.data;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.gallatec.setv.util.LogFactory;

import java.io.File;
import java.io.IOException;

import org.cybergarage.util.CommonLog;

public class DMTDownloadManager{
    
    private static final CommonLog Log = LogFactory.createLog();
    private Context mContext = null;
    private String mDownloadPath = null;

    /**
     * Null until openManager runs; downloadRequest and both query methods dereference it.
     */
    DownloadManager mDownloadManager = null;
    
    /**
     * Receiver supplied by the caller. It is registered on mContext, and closeManager unregisters
     * it from the same context.
     */
    BroadcastReceiver mCompleteReceiver = null;

    public static final String serverServerVersionURL     = "http://apps.vendor.example/app/upgrade/";
    public static final String serverChannelLogoURL      = "http://apps.vendor.example/app/channel_logo/";
    public static final String serverDemoXMLURL           = "http://apps.vendor.example/app/demo/";
    public static final String serverTextURL              = "http://apps.vendor.example/app/text/";
    
    
    /**
     * The _t names are the local destination names for the logo version, logo list and text
     * version downloads. The matching names without _t are the file names requested from the
     * server.
     */
    public static final String strLogoVersionXML_t         = "logo_vtemp.xml";
    public static final String strLogoImageXML_t           = "logo_files_ftemp.xml";
    public static final String strLogoVersionXML           = "logo_version.xml";
    public static final String strLogoImageXML             = "logo_files_img.xml";
    public static final String strDemoXML                  = "demo.xml";

    public static final String strTextVersionXML_t         = "text_vtemp.xml";
    public static final String strTextVersionXML           = "text_version.xml";
    public static final String strTextXML                  = "text_files.xml";
        
    public static final String strServerVersionXML        = "firmware_version.xml";   

    
    /**
     * Bundle key and message codes, with one distinct code for each kind of download.
     */
    public static final String MSG_KEY_LOGOIMAGEFILEID="key_imageid"; 
    public static final int MSG_DOWNLOAD_COMPLETE_LOGOVERSIONXML   = 1536;
    public static final int MSG_DOWNLOAD_COMPLETE_LOGOIMAGEXML     = 1537;
    public static final int MSG_DOWNLOAD_COMPLETE_LOGOIMAGEFILE    = 1538;
    public static final int MSG_DOWNLOAD_COMPLETE_DEMOXML          = 1539;    
    public static final int MSG_DOWNLOAD_COMPLETE_SERVERVERSIONXML = 1540;   
    public static final int MSG_DOWNLOAD_COMPLETE_TEXTVERSIONXML   = 1541;
    public static final int MSG_DOWNLOAD_COMPLETE_TEXTXML          = 1542;

    /**
     * Most recent enqueue ID for each download, or -1 before its first request; each new request
     * overwrites the previous ID. downloadLogoImageFiles does not update mIDLogoImageFile and
     * instead returns the ID to its caller.
     */
    public long mIDLogoVersionXML = -1;
    public long mIDLogoImageXML = -1;
    public long mIDLogoImageFile = -1;
    public long mIDDemoXML = -1;    
    public long mIDServerVersionXML = -1;
    public long mIDTextVersionXML = -1;
    public long mIDTextXML = -1;    
    
    
    public DMTDownloadManager(Context context){
        mContext = context; 
    }

    public void openManager(BroadcastReceiver cbBroadcast){
        mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);    
        
        // download comp filter
        mCompleteReceiver = cbBroadcast;
        IntentFilter cFilterComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);        
        mContext.registerReceiver(mCompleteReceiver, cFilterComplete);
    }    

    /**
     * The system service reference is kept, so openManager can be called again later to register a
     * receiver.
     */
    public void closeManager() {
        mContext.unregisterReceiver(mCompleteReceiver);
        mCompleteReceiver = null;
    }

    /**
     * Affects only the local rename, delete and existence checks; it does not change where
     * downloadRequest saves files.
     */
    public void setDownloadPath(String SavePath){
        mDownloadPath =SavePath;
    }    
    
    /**
     * Enqueues a Wi-Fi-only download from strSrcURL, saved under the name strDstURL. That name
     * also becomes the request title, which getDownloadedFileTitle reads back. The download is
     * kept out of the downloads UI and, where the permission allows, runs without a notification.
     * Returns the ID the system assigns to it.
     */
    public long   downloadRequest(String strSrcURL, String strDstURL){

        Uri	   cURLUri = Uri.parse(strSrcURL);
        DownloadManager.Request cRequest = new DownloadManager.Request(cURLUri);

        cRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        cRequest.setTitle(strDstURL);
        cRequest.setDescription("4SeTV");
        
        cRequest.setVisibleInDownloadsUi(false);
        cRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        // The destination is relative to the app-specific external Downloads directory, not to
        // mDownloadPath.
        cRequest.setDestinationInExternalFilesDir(  mContext, Environment.DIRECTORY_DOWNLOADS, strDstURL);
        long   ID;
        try
        {
            ID = mDownloadManager.enqueue(cRequest);
        }
        catch (SecurityException e)
        {
            // hidden notifications need an extra permission; retry with a visible one
            cRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            ID = mDownloadManager.enqueue(cRequest);
        }
        Log.e("downloadRequest -- "+strSrcURL+" ID("+ID+")" );
        return ID;
    }
    
    /**
     * Returns the local URI string of a finished download. Returns an empty string when the ID is
     * unknown or the download has not succeeded, which includes a download that is still pending
     * or running. The cursor is closed on every return path.
     */
    public String getDownloadedFileURL(long ID){
        DownloadManager.Query cQuery = new DownloadManager.Query();
        cQuery.setFilterById(ID);
        Cursor  cCursor = mDownloadManager.query(cQuery);
        
       
        if (!cCursor.moveToFirst())
        {
            cCursor.close();
            return "";
            
        }
        
        int     nStatusID = cCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int     nStatus = cCursor.getInt(nStatusID);
         
        if (DownloadManager.STATUS_SUCCESSFUL != nStatus)
        {
            Log.w("Download Failed");
            cCursor.close();
            return "";
        }
        
        int     nFileNameID = cCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        String  strURI = cCursor.getString(nFileNameID);
        cCursor.close();
        return strURI;
    }

    /**
     * Same lookup and failure cases as getDownloadedFileURL, but returns the title, which
     * downloadRequest set to the destination file name.
     */
    public String getDownloadedFileTitle(long ID){
        DownloadManager.Query cQuery = new DownloadManager.Query();
        cQuery.setFilterById(ID);
        Cursor  cCursor = mDownloadManager.query(cQuery);
        
       
        if (!cCursor.moveToFirst())
        {
            cCursor.close();
            return "";
            
        }
        
        int     nStatusID = cCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int     nStatus = cCursor.getInt(nStatusID);
         
        if (DownloadManager.STATUS_SUCCESSFUL != nStatus)
        {
            Log.w("Download Failed");
            cCursor.close();
            return "";
        }
        
        int     nFileNameID = cCursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
        String  strTitle = cCursor.getString(nFileNameID);
        cCursor.close();
        return strTitle;
    }
        

    //------------------------------------------------------------
    // download folder
    //------------------------------------------------------------
    public String getDownloadFolder(){
        return mDownloadPath;
    }

    
    //------------------------------------------------------------
    // server
    //------------------------------------------------------------
    
    public void downloadServerVersionXML(){
        // The literal equals strServerVersionXML, so the old copy is deleted before the new one is
        // saved under the same name.
        DeleteFile("firmware_version.xml");
        mIDServerVersionXML = downloadRequest(serverServerVersionURL+            strServerVersionXML,          strServerVersionXML);
    }

    //------------------------------------------------------------
    // Text
    //------------------------------------------------------------
    
    public void downloadTextVersionXML(){
        // Deletes and downloads into the temporary name, leaving any file named strTextVersionXML
        // untouched.
        DeleteFile(strTextVersionXML_t);
        mIDTextVersionXML = downloadRequest(serverTextURL+    strTextVersionXML,    strTextVersionXML_t);
    }
    
    public void downloadTextXML(){
        DeleteFile(strTextXML);
        mIDTextXML = downloadRequest(serverTextURL+    strTextXML,    strTextXML);
    }

    //------------------------------------------------------------
    // Logo
    //------------------------------------------------------------
    
    public void downloadLogoVersionXML(){
        DeleteFile(strLogoVersionXML_t);
        mIDLogoVersionXML = downloadRequest(serverChannelLogoURL+    strLogoVersionXML,    strLogoVersionXML_t);
    }
    
    public void downloadLogoImageXML(){
        DeleteFile(strLogoImageXML_t);
        mIDLogoImageXML = downloadRequest(serverChannelLogoURL+    strLogoImageXML,      strLogoImageXML_t);
    }

    /**
     * Rejects a name such as ../x.png that would resolve outside the download folder, returning
     * -1, the same value as an unset ID field. Otherwise returns the enqueue ID without storing
     * it.
     */
    public long downloadLogoImageFiles(String strName){
        if (!isInsideDownloadFolder(new File(mDownloadPath, strName))) {
            Log.w("downloadLogoImageFiles -- invalid file name " + strName);
            return -1;
        }
        DeleteFile(strName);
        return downloadRequest(serverChannelLogoURL+    strName,      strName);
    }
 
    public void downloadDemoXML(){
        DeleteFile(strDemoXML);
        mIDDemoXML = downloadRequest(serverDemoXMLURL+          strDemoXML,    strDemoXML);
    }


    
    //------------------------------------------------------------
    // File Manage
    //------------------------------------------------------------

    public void RenameFile(String strOld, String strNew){
       // Does nothing when either name resolves outside the folder or when the old file does not
       // exist.
       File cFileOld = new File(mDownloadPath, strOld);
       File cFileNew = new File(mDownloadPath, strNew);
       if (!isInsideDownloadFolder(cFileOld) || !isInsideDownloadFolder(cFileNew)) {
           return;
       }
       if (cFileOld.exists()) {
           cFileOld.renameTo(cFileNew);
       }
    }

    /**
     * Checks containment before touching the file, so a name such as ../x is never deleted. A
     * missing file is not treated as an error.
     */
    public void DeleteFile(String strFile){
       File cFile = new File(mDownloadPath, strFile);
       if (isInsideDownloadFolder(cFile) && cFile.exists()) {
           cFile.delete();
       }
    }

    /**
     * Returns false for a name outside the folder even when such a file exists.
     */
    public boolean IsExistFile(String strFile){
        File cFile = new File(mDownloadPath, strFile);
        return isInsideDownloadFolder(cFile) && cFile.exists();
     }

    /**
     * Compares canonical paths so that .. segments and symbolic links are resolved. Appending the
     * separator keeps /data/dl from accepting /data/dl2/x. A null folder becomes the empty path,
     * which canonicalizes to the current working directory. Any IOException while resolving is
     * treated as outside.
     */
    private boolean isInsideDownloadFolder(File file) {
        try {
            String base = new File(mDownloadPath == null ? "" : mDownloadPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
}
