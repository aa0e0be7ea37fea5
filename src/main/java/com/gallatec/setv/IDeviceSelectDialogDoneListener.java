/*
 * Host callbacks from DeviceSelectFragment: the chosen UPnP device, or a cancel.
 */
package com.gallatec.setv;

import org.cybergarage.upnp.Device;

public interface IDeviceSelectDialogDoneListener {
	public void onDeviceSelectDialogDone(Device dev);
	public void onDeviceSelectDialogCancel();
}
