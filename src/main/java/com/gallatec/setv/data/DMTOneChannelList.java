/*
 * Holds a channel list and sorts it in place by channel number, falling back to the name. The list
 * starts null, so setChannels must be called before SortByName.
 */
package com.gallatec.setv.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DMTOneChannelList{
	
	public ArrayList<DMTOneChannel> mChannels = null;


	public ArrayList<DMTOneChannel> getChannels() {
		return mChannels;
	}

	public void setChannels(ArrayList<DMTOneChannel> channels) {
		this.mChannels = channels;
	}
	

	public void SortByName(){
		Collections.sort(mChannels, new DMTOneChannelListComparator ());
	}

	
	class DMTOneChannelListComparator  implements Comparator<DMTOneChannel>{
		public int compare(DMTOneChannel OneChannel1, DMTOneChannel OneChannel2) {
			// Puts the major number above the low 8 bits holding the minor, so major 5 and minor 2
			// give 1282, ordering by major then minor.
			int majornum1 = (OneChannel1.channel.channelMajorNumber << 8) | OneChannel1.channel.channelMinorNumber;
			int majornum2 = (OneChannel2.channel.channelMajorNumber << 8) | OneChannel2.channel.channelMinorNumber;
	        // A zero key uses the physical number instead, so physical 30 gives 7680.
	        if (majornum1==0){
	        	majornum1 = (OneChannel1.channel.channelPhysicalNumber << 8);
	        }
	        if (majornum2==0){
	        	majornum2 = (OneChannel2.channel.channelPhysicalNumber << 8);
	        }
			if (majornum1>majornum2)
				return 1;
			else if (majornum1<majornum2)
				return -1;
			else{
				// Equal keys fall back to a case-insensitive compare of the full names.
				String  pgName1 = OneChannel1.channel.channelNameTotal;
				
				String  pgName2 = OneChannel2.channel.channelNameTotal;
				
				return pgName1.compareToIgnoreCase(pgName2);
			}
		}
	}
}
