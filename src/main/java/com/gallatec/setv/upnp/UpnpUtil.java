package com.gallatec.setv.upnp;

import java.net.MalformedURLException;
import java.net.URL;

import org.cybergarage.upnp.Device;

public class UpnpUtil 
{
	// Prefixes, so that every version of the device type matches.
	private static final String MEDIASERVER_TYPE = "urn:schemas-upnp-org:device:MediaServer:";
	private static final String MEDIARENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:";
	
	public static boolean isMediaServerDevice(Device dev)
	{
		String type = dev.getDeviceType();
		return type != null && type.startsWith(MEDIASERVER_TYPE);
	}
	
	public static boolean isMediaRenderDevice(Device dev)
	{
		String type = dev.getDeviceType();
		return type != null && type.startsWith(MEDIARENDERER_TYPE);
	}
	
	/**
	 * The device's address: the host of its description's location, else the sender of its SSDP
	 * packet.
	 */
	public static String getDeviceIP(Device dev)
	{
		try {
			return new URL(dev.getLocation()).getHost();
		} catch (MalformedURLException e) {
			return dev.getSSDPPacket().getRemoteAddress();
		}
	}
}
