/*
 * Keeps an in-memory list of channel logo drawables decoded from image files in a download folder,
 * keyed by file name. A single shared instance comes from getInstance. Callers set the folder with
 * setDownloadPath before loading, because every load builds its path by prefixing that folder.
 * loadChannelImageWithChannelList rebuilds the whole list from a channel list,
 * addChannelImageWithImageFileName replaces one entry, and the lookup methods scan the list in
 * order, matching the exact file name. Each load checks that the resolved file stays inside the
 * folder before decoding it.
 */
package com.gallatec.setv.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gallatec.setv.R;
import com.gallatec.setv.util.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.cybergarage.util.CommonLog;

public class ChannelImageManager{
    
    private static final CommonLog Log = LogFactory.createLog();
    private Context mContext = null;
    private String mDownloadPathWithSlash = null;
    private Drawable mImageDummy = null;

    private static ChannelImageManager instanceImageManager = null;
    
    /**
     * Creates the shared instance on first use under the class lock; once an instance exists, the
     * context passed on later calls is ignored.
     */
    public static synchronized ChannelImageManager getInstance(Context context){
        if (instanceImageManager == null){
            instanceImageManager = new ChannelImageManager(context);
        }
        return instanceImageManager;
    }
    
    public static final String IMAGE_SUB = "@2x.png";
    
    /**
     * One cached logo: the file name it was loaded from and the drawable decoded from that file.
     */
    public class ImageItem{
        public String mImageFileName;
        public Drawable mImage;
    }
    private ArrayList<ImageItem> mImages = null;

    public ChannelImageManager(Context context) {
        super();
        mContext = context;
        mImages = new ArrayList<ImageItem>();
    }
    
    public void clearImages() {
        if (mImages != null) 
            mImages.clear();
    }    
    public void setDownloadPath(String downloadPath){
        mDownloadPathWithSlash = downloadPath + "/";    
    }    
    
    /**
     * Returns the first entry whose file name equals the argument exactly, or null. A null
     * argument throws, because equals is called on it.
     */
    public ImageItem findChannelImageWithImageFileName(String imageFileName) {
        if (mImages == null)
            return null;
        
        for (int i=0;i<mImages.size();i++) {
            ImageItem  imageItem = mImages.get(i);
            if (imageFileName.equals(imageItem.mImageFileName)) {
                return imageItem;
            }
        }
        return null;
    }
    
    /**
     * Removes only the first matching entry; addChannelImageWithImageFileName calls this first so
     * that one file does not end up with two entries.
     */
    public void removeChannelImageWithImageFileName(String imageFileName) {
        ImageItem imageItem =  findChannelImageWithImageFileName(imageFileName);
        if (imageItem != null) {
            mImages.remove(imageItem);           
        }
    }
    
    /**
     * Decodes one image file from the download folder into a new entry without adding it to the
     * list. Returns null when the file is missing, lies outside the folder or cannot be decoded as
     * a bitmap, and also when any exception is thrown while resolving or decoding it.
     */
    public ImageItem loadChannelImageWithImageFileName(String imageFileName){        
        ImageItem imageItem = null;
        
        Resources res = mContext.getResources();
        try {
            String imageFileURL = mDownloadPathWithSlash + imageFileName;
            File fileExist = new File(imageFileURL);
            // The containment check rejects a name such as ../x.png, whose canonical path escapes
            // the folder, even when that file exists.
            if (fileExist.exists() && isInsideDownloadFolder(fileExist)) {
                Bitmap bmp = BitmapFactory.decodeFile(imageFileURL);
                // decodeFile returns null instead of throwing when the data is not a supported
                // image.
                if (bmp == null) {
                    Log.d("loadChannelImageWithImageFileName file(" + imageFileName + ")  is not loaded...\n");
                    return null;
                }
                imageItem = new ImageItem();
                imageItem.mImageFileName = imageFileName;
                imageItem.mImage = new BitmapDrawable(res, bmp);
            } else {
                Log.d("loadChannelImageWithImageFileName not exist(" + imageFileName + ")  is not loaded...\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageItem;        
    }

    /**
     * Canonicalizes both paths so that .. segments and symbolic links are resolved before
     * comparing. The separator is appended so that a folder /a/dl does not accept /a/dl2/x.png
     * through a plain prefix match.
     */
    private boolean isInsideDownloadFolder(File file) throws IOException {
        String base = new File(String.valueOf(mDownloadPathWithSlash)).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Reloads a file from disk and replaces any cached entry for it. If the load fails, the old
     * entry has already been removed and false is returned.
     */
    public boolean addChannelImageWithImageFileName(String imageFileName) {
        this.removeChannelImageWithImageFileName(imageFileName);
        ImageItem imageItem = loadChannelImageWithImageFileName(imageFileName);
        if (imageItem != null) {
            mImages.add(imageItem);    
            return true;
        }
        return false;        
    }
    
    
    /**
     * Empties the list and reloads one logo per channel, skipping channels whose image cannot be
     * loaded. It also sets the placeholder drawable, so getDrawableDummy returns null until this
     * method has run once.
     */
    public void loadChannelImageWithChannelList(ArrayList<DMTOneChannel> listChannel) {        
        Resources res = mContext.getResources();

        // removeAll with the list itself as argument empties it, the same as clear.
        mImages.removeAll(mImages);
        mImageDummy = res.getDrawable(R.drawable.channel_dummy);
        int nCount = listChannel.size();
        for (int i=0;i<nCount;i++){
            DMTOneChannel  oneChannel = listChannel.get(i);
            String imageFileName = oneChannel.channel.channelImageName + IMAGE_SUB;
            ImageItem imageItem = loadChannelImageWithImageFileName(imageFileName);
            if (imageItem == null) {
                continue;                
            } else {
                mImages.add(imageItem);    
            }    
        }
    }
    
    public Drawable getDrawableDummy(){
        return mImageDummy;
    }    

    public Drawable getDrawableWithChannelImageName(String strImageName){
        if (mImages == null) 
            return null;

        String imageFileName = strImageName + IMAGE_SUB;
        int nSize = mImages.size();
        for (int i=0;i<nSize;i++) {
            ImageItem imageItem = mImages.get(i);
            if (imageFileName.equals(imageItem.mImageFileName)) {
                return imageItem.mImage;
            }
        }
        return null;    
    }
    
}
