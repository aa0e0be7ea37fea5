/*
 * Holds one channel selection, either a single channel or a four-quadrant mosaic: a common slot
 * plus LU, RU, LB and RB slots, each a DMTChannel tagged with its location code. The multiChannel
 * flag tells isEqualChannels which slots to compare. The constructors, copy and channelAtLocation
 * treat all five slots alike, and toString labels them with the KEY_ names.
 */
package com.gallatec.setv.data;

/* one channel item data */
public class DMTOneChannel {

    /**
     * Location codes stored in each DMTChannel's channelLocation; 0 means no location, and 1 to 5
     * name the five slots in the order the constructor assigns them.
     */
    public static final int DMTCHANNELLOC_NONE = 0;
    public static final int DMTCHANNELLOC_SINGLE = 1;
    public static final int DMTCHANNELLOC_LU = 2;
    public static final int DMTCHANNELLOC_RU = 3;
    public static final int DMTCHANNELLOC_LB = 4;
    public static final int DMTCHANNELLOC_RB = 5;

    public boolean multiChannel;    // true if multi channel
    
    public DMTChannel channel;      // common channel data
    
    public DMTChannel channelLU;    // multi channel
    public DMTChannel channelRU;
    public DMTChannel channelLB;
    public DMTChannel channelRB;
    
    /**
     * All five slots are created non-null, so toString, copy and isEqualChannels can dereference
     * them without checks on a default instance.
     */
    public DMTOneChannel(){
        multiChannel = false;

        channel = new DMTChannel();
        channelLU = new DMTChannel();
        channelRU = new DMTChannel();
        channelLB = new DMTChannel();
        channelRB = new DMTChannel();
        
        channel.channelLocation = DMTCHANNELLOC_SINGLE;
        channelLU.channelLocation = DMTCHANNELLOC_LU;
        channelRU.channelLocation = DMTCHANNELLOC_RU;
        channelLB.channelLocation = DMTCHANNELLOC_LB;
        channelRB.channelLocation = DMTCHANNELLOC_RB;
    }
    
    /* deep copy constructor */
    public DMTOneChannel(DMTOneChannel src){
        // Builds a new DMTChannel from each slot of src through DMTChannel's copy constructor, so
        // this instance shares no slot object with src.
        this.multiChannel = src.multiChannel;

        this.channel = new DMTChannel(src.channel);
        this.channelLU = new DMTChannel(src.channelLU);
        this.channelRU = new DMTChannel(src.channelRU);
        this.channelLB = new DMTChannel(src.channelLB);
        this.channelRB = new DMTChannel(src.channelRB);
    }
    
    /* get the DMTChannel at the given location code */
    DMTChannel channelAtLocation(int location) {
        // Returns null for DMTCHANNELLOC_NONE or any code outside 1 to 5; for example, 4 returns
        // channelLB.
        switch (location) {
            case DMTCHANNELLOC_SINGLE:
                return this.channel;
            case DMTCHANNELLOC_LU:
                return this.channelLU;
            case DMTCHANNELLOC_RU:
                return this.channelRU;
            case DMTCHANNELLOC_LB:
                return this.channelLB;
            case DMTCHANNELLOC_RB:
                return this.channelRB;
            default:
                return null;
        }
    }

    /**
     * Labels used by toString; the flag is printed as mc rather than with KEY_MULTICHANNEL.
     */
    public static String KEY_MULTICHANNEL = "multiChannel";
    public static String KEY_CHANNEL = "channel";
    public static String KEY_CHANNELLU = "channelLU";
    public static String KEY_CHANNELRU = "channelRU";
    public static String KEY_CHANNELLB = "channelLB";
    public static String KEY_CHANNELRB = "channelRB";
    
    public String toString() {
        String s = "";
        s += "mc=";
        s += multiChannel;
        
        s += ", " + KEY_CHANNEL + "=";
        s += channel.toString();
        
        s += ", " + KEY_CHANNELLU + "=";
        s += channelLU.toString();
        
        s += ", " + KEY_CHANNELRU + "=";
        s += channelRU.toString();
        
        s += ", " + KEY_CHANNELLB + "=";
        s += channelLB.toString();
        
        s += ", " + KEY_CHANNELRB + "=";
        s += channelRB.toString();
        
        return "DMTOneChannel ["+ s + " ]";
    }

    /* makes this channel a copy of src */
    public void copy(DMTOneChannel src) {
        // Unlike the copy constructor, this keeps its own five DMTChannel objects and has each one
        // copy from the matching slot of src, so references already held to this instance's slots
        // still point at them.
        this.multiChannel = src.multiChannel;
        this.channel.copy(src.channel);
        this.channelLU.copy(src.channelLU);
        this.channelRU.copy(src.channelRU);
        this.channelLB.copy(src.channelLB);
        this.channelRB.copy(src.channelRB);
    }
    
    public boolean isEqualChannels(DMTOneChannel toCompare) {
        boolean isEquals = false;
        
        // Only this instance's multiChannel flag decides what is compared. In mosaic mode all four
        // quadrants must match on channelNameTotal and channelURL, and the common slot is ignored;
        // in single mode only the common slot's name and URL are compared. For example, two
        // mosaics that differ only in channelRB's URL are unequal.
        if (this.multiChannel) {
            isEquals = !(this.channelLU.channelNameTotal.equals(toCompare.channelLU.channelNameTotal) == false || this.channelLU.channelURL.equals(toCompare.channelLU.channelURL) == false || this.channelRU.channelNameTotal.equals(toCompare.channelRU.channelNameTotal) == false || this.channelRU.channelURL.equals(toCompare.channelRU.channelURL) == false || this.channelLB.channelNameTotal.equals(toCompare.channelLB.channelNameTotal) == false || this.channelLB.channelURL.equals(toCompare.channelLB.channelURL) == false || this.channelRB.channelNameTotal.equals(toCompare.channelRB.channelNameTotal) == false || this.channelRB.channelURL.equals(toCompare.channelRB.channelURL) == false);
        } else {
            isEquals = (this.channel.channelNameTotal.equals(toCompare.channel.channelNameTotal) && this.channel.channelURL.equals(toCompare.channel.channelURL));
        }
        return isEquals;
    }
}
