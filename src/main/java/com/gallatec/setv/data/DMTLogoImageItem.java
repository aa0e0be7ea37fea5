/*
 * Pairs a logo image ID with a long date value; for ID a and date 5, toString gives LI
 * [id=a,date=5].
 */
package com.gallatec.setv.data;

/* channel logo image item data */
public class DMTLogoImageItem {

    public String mID;
    public long mDate;
    
    public DMTLogoImageItem(String id, long date) {
        this.mID = id;
        this.mDate = date;
    }
    
    public String toString() {
        String s="";
        
        s += "id=";
        s += mID;
        
        s += ",date=";
        s += mDate;
        
        return "LI ["+ s + "]";
    }
}
