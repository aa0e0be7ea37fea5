/*
 * Pairs an image name with a broadcast name, both set by the constructor.
 */
package com.gallatec.setv.data;

public class DMTDemoXMLItem{
    public String mImageName;
    public String mBroadcastName;

    public DMTDemoXMLItem(String imageName, String broadcastName){
        mImageName = imageName;
        mBroadcastName = broadcastName;
    }    
}
