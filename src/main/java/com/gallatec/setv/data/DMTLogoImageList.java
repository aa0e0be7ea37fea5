/*
 * Wraps the logo image item list that DMTInfoManager saves and loads; the list stays null until
 * setLogoImageItems assigns it.
 */
package com.gallatec.setv.data;

import java.util.ArrayList;

/* logo image item list */
public class DMTLogoImageList{
    
    public ArrayList<DMTLogoImageItem> mLogoFiles = null;
    
    public ArrayList<DMTLogoImageItem> getLogoImageItems() {
        return mLogoFiles;
    }
    
    public void setLogoImageItems(ArrayList<DMTLogoImageItem> infos) {
        this.mLogoFiles = infos;
    }
    
}
