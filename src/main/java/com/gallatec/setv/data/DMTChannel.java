/*
 * Holds one broadcast channel's display name, image name, stream URLs and numbering identifiers as
 * public mutable fields. Provides a copy constructor, an in-place copy and a toString for logging.
 */
package com.gallatec.setv.data;

public class DMTChannel{
    public int    channelLocation;        // ch location     
    public String channelName;            // ch name     
    public int    channelNumber;         // ch number
    private   String channelNumbers;
    /**
     * Empty by default instead of null, so it can be displayed or concatenated before it is filled
     * in.
     */
    public String channelNameTotal = ""; // ch name + number

    public String channelImageName;       // ch image name     
    public String channelURL;            // ch main URL
    public String channelURLDMR;       // ch sub URL    
    public int    channelPhysicalNumber;
    public int    channelMajorNumber;
    public int    channelMinorNumber;
    public int    channelTSID;         // ch TSID
    public int    channelProgramNumber;        // ch program number
    public String channelVCName;

    /**
     * Sets the name, image name and URL fields to empty strings. channelNameTotal keeps its
     * declared empty value, channelVCName stays null and every int field starts at zero.
     */
    public DMTChannel(){
        channelName = "";
        channelNumber = 0;
        channelImageName = "";
        channelURL = "";
        channelURLDMR = ""; 
    }        
    
    /**
     * Builds a separate object with the same field values. The String references are shared, which
     * has no effect on the source object because String is immutable.
     */
    public DMTChannel(DMTChannel channel){
        this.channelLocation = channel.channelLocation;
        this.channelName = channel.channelName;
        this.channelNumber = channel.channelNumber;
        this.channelImageName = channel.channelImageName;
        this.channelNameTotal = channel.channelNameTotal;     
        this.channelURL = channel.channelURL;
        this.channelURLDMR = channel.channelURLDMR;
        this.channelPhysicalNumber = channel.channelPhysicalNumber;
        this.channelMajorNumber = channel.channelMajorNumber;
        this.channelMinorNumber = channel.channelMinorNumber;
        this.channelTSID = channel.channelTSID;
        this.channelProgramNumber = channel.channelProgramNumber;
        this.channelVCName = channel.channelVCName;
    }

    /**
     * Prints null for channelVCName when it was never set, since neither constructor nor copy
     * gives it a default.
     */
    @Override
    public String toString() {
        return "DMTChannel [Location=" + channelLocation
                + ", Name=" + channelName
                + ", Number=" + channelNumber
                + ", NameTotal=" + channelNameTotal
                + ", ImageName=" + channelImageName
                + ", URL=" + channelURL
                + ", URLDMR=" + channelURLDMR
                + ", PhysicalNumber=" + channelPhysicalNumber
                + ", MajorNumber=" + channelMajorNumber
                + ", MinorNumber=" + channelMinorNumber
                + ", TSID=" + channelTSID
                + ", ProgramNumber=" + channelProgramNumber
                + ", VCName=" + channelVCName
                +"]";
    }

    /**
     * Overwrites this object's fields in place with those of channel, so any existing references
     * to this object see the new values. channel must not be null.
     */
    public void copy(DMTChannel channel){
        this.channelLocation = channel.channelLocation;
        this.channelName = channel.channelName;
        this.channelNumber = channel.channelNumber;
        this.channelNameTotal = channel.channelNameTotal;     
        this.channelImageName = channel.channelImageName;
        this.channelURL = channel.channelURL;
        this.channelURLDMR = channel.channelURLDMR;
        this.channelPhysicalNumber = channel.channelPhysicalNumber;
        this.channelMajorNumber = channel.channelMajorNumber;
        this.channelMinorNumber = channel.channelMinorNumber;
        this.channelTSID = channel.channelTSID;
        this.channelProgramNumber = channel.channelProgramNumber;        
        this.channelVCName = channel.channelVCName;        
    }
}
