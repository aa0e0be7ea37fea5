/*
 * Connects a listener to the renderer add, remove and clear broadcasts through one receiver.
 * unRegisterListener drops that receiver, so the next registerListener builds and registers a
 * fresh one.
 */
package com.gallatec.setv.upnp;

import android.content.Context;
import android.content.IntentFilter;

import com.gallatec.setv.server.IDeviceChangeListener;

public class DMRDeviceBrocastFactory extends AbstractDeviceBrocastFactory 
{
	public DMRDeviceBrocastFactory(Context context) 
	{
		super(context);
	}

	@Override
	public void registerListener(IDeviceChangeListener listener) 
	{
		// Registered once; a second call before unRegisterListener does nothing.
		if (mReceiver == null)
		{
			mReceiver = new DMRDeviceChangeBrocastReceiver();
			mReceiver.setListener(listener);
			// These three actions must match the ones DMRDeviceMng broadcasts; if either set
			// changes alone, the changes are no longer delivered.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.gallatec.setv.upnp.add_dmr_device");
			filter.addAction("com.gallatec.setv.upnp.remove_dmr_device");
			filter.addAction("com.gallatec.setv.upnp.clear_dmr_device");
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void unRegisterListener() 
	{
		// Callers unregister in onPause even when onResume returned before registering.
		if (mReceiver != null)
		{
			mContext.unregisterReceiver(mReceiver);
			// Cleared so that a later registerListener registers again instead of doing nothing.
			mReceiver = null;
		}
	}
}
