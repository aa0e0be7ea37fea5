/*
 * Keeps the app-wide registry of discovered UPnP devices, split into a media-server manager and a
 * renderer manager created together on first use. Search is driven through intents to DlnaService:
 * start and reset send action intents, exit stops the service, and reset and exit also empty both
 * lists locally. Devices reported through addDevice and removeDevice are routed to one manager by
 * type, and the list and selection accessors forward to that manager.
 */
package com.gallatec.setv.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gallatec.setv.upnp.DMRDeviceMng;
import com.gallatec.setv.upnp.DMSDeviceMng;
import com.gallatec.setv.upnp.UpnpUtil;
import com.gallatec.setv.upnp.AbstractDeviceMng;

import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class SeTVDevice implements IDeviceOperator, IDeviceOperator.IDMSDeviceOperator, IDeviceOperator.IDMRDeviceOperator 
{
	private static final CommonLog log = LogFactory.createLog();

	
	private static SeTVDevice instance = null;
	
	private AbstractDeviceMng dmsDeviceMng;
	private AbstractDeviceMng dmrDeviceMng;
	
	private Context mContext;
	
	/**
	 * The context passed on the first call is kept for the singleton's life; contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized SeTVDevice getInstance(Context context) 
	{
		if (instance == null)
		{	
			instance = new SeTVDevice(context);
		}
		return instance;
	}
	
	private SeTVDevice(Context context)
	{
		mContext = context;
		dmsDeviceMng = new DMSDeviceMng(context);
		dmrDeviceMng = new DMRDeviceMng(context);
	}
	
	public void startSearch()
	{
		Intent sIntent = new Intent("com.gallatec.setv.upnp.search_device");
		// The explicit component means only DlnaService in the com.gallatec.setv package receives the
		// search request.
		ComponentName component = new ComponentName("com.gallatec.setv", "com.gallatec.setv.server.DlnaService"); 
		sIntent.setComponent(component);
		mContext.startService(sIntent);
	}
	
	public void resetSearch()
	{
		Intent sIntent = new Intent("com.gallatec.setv.upnp.reset_search_device");
		ComponentName component = new ComponentName("com.gallatec.setv", "com.gallatec.setv.server.DlnaService"); 
		sIntent.setComponent(component);
		mContext.startService(sIntent);
		
		// Local lists are emptied as well, so callers see no devices from the earlier search.
		clearDevice();
	}
	
	public void exitSearch()
	{
		mContext.stopService(new Intent(mContext, DlnaService.class));
		
		clearDevice();
	}
	
	@Override
	public void addDevice(Device dev) 
	{
		// Server type is tested before renderer type, so a media server whose name lacks the
		// prefix, e.g. "Living Room", is dropped and never falls through to the renderer list.
		if (UpnpUtil.isMediaServerDevice(dev))
		{
			if (dev.getFriendlyName().startsWith("4SeTV"))
			{
				dmsDeviceMng.addDevice(dev);
			}
		}
		else if (UpnpUtil.isMediaRenderDevice(dev))
		{
			dmrDeviceMng.addDevice(dev);
		}
	}

	@Override
	public void removeDevice(Device dev) 
	{
		// Unlike addDevice there is no name check, so any media server is passed to the server
		// manager for removal.
		if (UpnpUtil.isMediaServerDevice(dev))
		{
			dmsDeviceMng.removeDevice(dev);
		}
		else if (UpnpUtil.isMediaRenderDevice(dev))
		{
			dmrDeviceMng.removeDevice(dev);
		}
	}

	@Override
	public void clearDevice() 
	{
		dmsDeviceMng.clear();
		dmrDeviceMng.clear();
	}

	@Override
	public void clearDMSDevice() 
	{
		dmsDeviceMng.clear();
	}

	@Override
	public List<Device> getDMSDeviceList() 
	{
		return dmsDeviceMng.getDeviceList();
	}

	@Override
	public void setDMSSelectedDevice(Device dev) 
	{
		dmsDeviceMng.setSelectedDevice(dev);
	}

	@Override
	public Device getDMSSelectedDevice() 
	{
		return dmsDeviceMng.getSelectedDevice();
	}

	@Override
	public List<Device> getDMRDeviceList() 
	{
		return dmrDeviceMng.getDeviceList();
	}

	@Override
	public void setDMRSelectedDevice(Device dev) 
	{
		dmrDeviceMng.setSelectedDevice(dev);
	}

	@Override
	public Device getDMRSelectedDevice() 
	{
		return dmrDeviceMng.getSelectedDevice();
	}

}
