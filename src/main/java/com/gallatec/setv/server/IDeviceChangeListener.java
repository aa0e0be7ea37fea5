/*
 * Callback contract for device-list changes, where devType is one of the two constants below.
 */
package com.gallatec.setv.server;

/**
 * 设备通知接口
 *  
 *
 */
public interface IDeviceChangeListener 
{
	public static final int DEVICETYPE_DMS = 0;
	public static final int DEVICETYPE_DMR = 1;
	
	public void onDeviceChange(int devType, boolean bSelectedChanged);
}
