/*
 * Base broadcast receiver that holds the listener its subclasses pass device changes to; the
 * factories set the listener before registering the receiver.
 */
package com.gallatec.setv.upnp;

import android.content.BroadcastReceiver;

import com.gallatec.setv.server.IDeviceChangeListener;

public abstract class AbstractDeviceChangeBrocastReceiver extends BroadcastReceiver 
{
	protected IDeviceChangeListener mListener;
	
	public void setListener(IDeviceChangeListener listener)
	{
		mListener = listener;
	}
}
