/*
 * Renderer device manager: sets the actions of its add, remove and clear broadcasts, which
 * DMRDeviceBrocastFactory's filter lists.
 */
package com.gallatec.setv.upnp;

import android.content.Context;

public class DMRDeviceMng extends AbstractDeviceMng 
{
	public DMRDeviceMng(Context context)
	{
		super(context, "com.gallatec.setv.upnp.add_dmr_device", "com.gallatec.setv.upnp.remove_dmr_device",
				"com.gallatec.setv.upnp.clear_dmr_device", "com.gallatec.setv.upnp.remove_dmr_extra_flag");
	}
}
