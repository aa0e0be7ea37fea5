/*
 * Server device manager: sets the actions of its add, remove and clear broadcasts, which
 * DMSDeviceBrocastFactory's filter lists.
 */
package com.gallatec.setv.upnp;

import android.content.Context;

public class DMSDeviceMng extends AbstractDeviceMng 
{
	public DMSDeviceMng(Context context)
	{
		super(context, "com.gallatec.setv.upnp.add_dms_device", "com.gallatec.setv.upnp.remove_dms_device",
				"com.gallatec.setv.upnp.clear_dms_device", "com.gallatec.setv.upnp.remove_dms_extra_flag");
	}
}
