/*
 * Base for the objects that connect a device-change listener to broadcasts. In the DMR and DMS
 * subclasses, registerListener builds the receiver, gives it the listener and registers it on the
 * stored context, and unRegisterListener undoes that.
 */
package com.gallatec.setv.upnp;

import android.content.Context;

import com.gallatec.setv.server.IDeviceChangeListener;

import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public abstract class AbstractDeviceBrocastFactory 
{
	/**
	 * One CommonLog is shared by every subclass, because LogFactory returns the same instance on
	 * each call.
	 */
	protected static final CommonLog log = LogFactory.createLog();

	protected Context mContext;
	/**
	 * This class never assigns the receiver; subclasses set it.
	 */
	protected AbstractDeviceChangeBrocastReceiver mReceiver;
	
	public AbstractDeviceBrocastFactory(Context context) 
	{
		mContext = context;
	}
	
	public abstract void registerListener(final IDeviceChangeListener listener); 
	
	public abstract void unRegisterListener();
}
