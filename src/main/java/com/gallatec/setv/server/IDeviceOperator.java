/*
 * Contract for keeping discovered UPnP devices: the outer interface adds, removes and clears
 * devices, while the two nested interfaces expose the media-server or renderer list and the one
 * device currently selected from it.
 */
package com.gallatec.setv.server;

import java.util.List;

import org.cybergarage.upnp.Device;

public interface IDeviceOperator 
{
	public void addDevice(Device dev);
	
	public void removeDevice(Device dev);
	
	public void clearDevice();
		
	public interface IDMSDeviceOperator
	{
		public void clearDMSDevice();
		
		public List<Device> getDMSDeviceList();
		
		public void setDMSSelectedDevice(Device dev);
		
		public Device getDMSSelectedDevice();
	}
	
	public interface IDMRDeviceOperator
	{	
		public List<Device> getDMRDeviceList();
		
		public void setDMRSelectedDevice(Device dev);
		
		public Device getDMRSelectedDevice();
	}
}
