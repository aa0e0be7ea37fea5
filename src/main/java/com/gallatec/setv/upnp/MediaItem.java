package com.gallatec.setv.upnp;

/**
 * One DIDL-Lite item of the box's ContentDirectory.
 */
public class MediaItem 
{
	public String stringid;
	public String parentID;
	public String objectClass;
	public ResInfo resInfo = new ResInfo();
	
	public static class ResInfo
	{
		public String res;
		public String protocolInfo;
	}
}
