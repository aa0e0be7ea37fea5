package com.gallatec.setv.upnp;

import android.content.Context;

import com.gallatec.setv.server.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public abstract class vDeviceBrocastFactory 
{
	protected static final CommonLog log = LogFactory.createLog();

	protected Context mContext;
	/**
	 * This class never assigns the receiver; subclasses set it.
	 */
	protected vDeviceChangeBrocastReceiver mReceiver;
	
	public vDeviceBrocastFactory(Context context) 
	{
		mContext = context;
	}
	
	public abstract void registerListener(final IDeviceChangeListener listener); 
	
	public abstract void unRegisterListener();
}
