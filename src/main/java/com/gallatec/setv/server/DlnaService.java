package com.gallatec.setv.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Owns the UPnP control point. The search and reset_search actions both start the search, or
 * repeat it, and report the devices already known again, since SeTVDevice may have cleared its
 * lists. Found and lost devices go to SeTVDevice. The network work runs on one worker thread.
 */
public class DlnaService extends Service 
{
	private ControlPoint mControlPoint;
	private boolean mbStarted = false;
	private ExecutorService mWorker;
	// Lets the device's ssdp:alive notices in, so known devices don't expire.
	private WifiManager.MulticastLock mMulticastLock;
	
	private DeviceChangeListener mDeviceChangeListener = new DeviceChangeListener() 
	{
		@Override
		public void deviceAdded(Device dev) 
		{
			SeTVDevice.getInstance(getApplicationContext()).addDevice(dev);
		}

		@Override
		public void deviceRemoved(Device dev) 
		{
			SeTVDevice.getInstance(getApplicationContext()).removeDevice(dev);
		}
	};
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mControlPoint = new ControlPoint();
		mControlPoint.addDeviceChangeListener(mDeviceChangeListener);
		mWorker = Executors.newSingleThreadExecutor();
		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mMulticastLock = wifi.createMulticastLock("DlnaService");
		mMulticastLock.acquire();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		mWorker.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				search();
			}
		});
		return START_NOT_STICKY;
	}
	
	private void search()
	{
		if (!mbStarted)
		{
			// start() sends the first search itself.
			mbStarted = mControlPoint.start();
		}
		else
		{
			mControlPoint.search();
		}
		
		DeviceList list = mControlPoint.getDeviceList();
		for (int i = 0; i < list.size(); i++)
		{
			SeTVDevice.getInstance(getApplicationContext()).addDevice(list.getDevice(i));
		}
	}
	
	@Override
	public void onDestroy() 
	{
		mControlPoint.removeDeviceChangeListener(mDeviceChangeListener);
		final ControlPoint controlPoint = mControlPoint;
		mWorker.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				controlPoint.stop();
			}
		});
		mWorker.shutdown();
		mMulticastLock.release();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
}
