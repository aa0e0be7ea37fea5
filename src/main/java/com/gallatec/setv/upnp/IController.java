/*
 * Remote-control contract for playing media on a given Device: transport commands return a
 * boolean, state, position, mute and duration queries return strings, and volume queries return
 * ints.
 */
package com.gallatec.setv.upnp;

import org.cybergarage.upnp.Device;

/**
 * 为远程控制提供的接口
 * 
 *
 */
public interface IController 
{
	public boolean play(Device dev, String url, String metaData);  
    
	public boolean pause(Device dev);  
    
	public boolean goon(Device dev, String url);  
    
	public boolean stop(Device dev);  
    
	/**
	 * The seek target time is passed as a String rather than a number.
	 */
	public boolean seek(Device dev, String seektime);  
    
	public String getPositionInfo(Device dev);  
    
	public String getTransportState(Device dev); 
	
    public int getVoice(Device dev);
    
    public int getMaxVolumeValue(Device dev);  
    
    public int getMinVolumeValue(Device dev);  
    
    public boolean setVoice(Device dev, int value);  
    
    public String getMute(Device dev);  
    
    public boolean setMute(Device dev, String desired);  
    
    public String getMediaDuration(Device dev);
}
