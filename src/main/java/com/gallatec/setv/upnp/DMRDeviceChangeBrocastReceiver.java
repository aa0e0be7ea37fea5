/*
 * Relays renderer add, remove and clear broadcasts to the base receiver's listener as one DMR
 * change callback.
 */
package com.gallatec.setv.upnp;

import android.content.Context;
import android.content.Intent;

import com.gallatec.setv.server.IDeviceChangeListener;

public class DMRDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// Actions match case-insensitively; a null action matches none, so the intent is ignored.
		if ("com.gallatec.setv.upnp.add_dmr_device".equalsIgnoreCase(action)
			|| "com.gallatec.setv.upnp.remove_dmr_device".equalsIgnoreCase(action)
			|| "com.gallatec.setv.upnp.clear_dmr_device".equalsIgnoreCase(action))
		{
			// The flag, false when absent, becomes bSelectedChanged for all three actions alike.
			boolean extra = intent.getBooleanExtra("com.gallatec.setv.upnp.remove_dmr_extra_flag", false);
			
			if (mListener != null)
			{
				mListener.onDeviceChange(IDeviceChangeListener.DEVICETYPE_DMR, extra);
			}
		}
	}

}
