package com.gallatec.setv.upnp;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;

/**
 * Carries out each IController call as a UPnP action on the renderer passed in: AVTransport for
 * the transport calls, RenderingControl for volume and mute, always on instance 0 and the Master
 * channel. A failed call returns false, -1 or null. The methods are synchronized because an
 * action keeps its argument values in the service description that every call shares.
 */
public class MultiPointController implements IController 
{
	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RENDERINGCONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String INSTANCE_ID = "0";
	private static final String CHANNEL = "Master";

	/**
	 * Services are looked up by their full type; the action comes back with InstanceID set, or
	 * null when the renderer lacks the service or the action.
	 */
	private static Action getAction(Device dev, String serviceType, String name) 
	{
		Service service = dev.getService(serviceType);
		if (service == null)
			return null;
		Action action = service.getAction(name);
		if (action != null)
			action.setArgumentValue("InstanceID", INSTANCE_ID);
		return action;
	}

	private static StateVariable getVolumeVariable(Device dev) 
	{
		Service service = dev.getService(RENDERINGCONTROL);
		if (service == null)
			return null;
		return service.getStateVariable("Volume");
	}

	/**
	 * Posts an AVTransport action that takes only InstanceID.
	 */
	private static boolean postTransport(Device dev, String name) 
	{
		Action action = getAction(dev, AVTRANSPORT, name);
		return action != null && action.postControlAction();
	}

	/**
	 * Posts the action and returns the named output, or null when it fails.
	 */
	private static String postForValue(Action action, String output) 
	{
		if (action == null || !action.postControlAction())
			return null;
		return action.getArgumentValue(output);
	}

	@Override
	public synchronized boolean play(Device dev, String url, String metaData) 
	{
		Action action = getAction(dev, AVTRANSPORT, "SetAVTransportURI");
		if (action == null)
			return false;
		action.setArgumentValue("CurrentURI", url);
		action.setArgumentValue("CurrentURIMetaData", metaData);
		if (!action.postControlAction())
			return false;
		return goon(dev, url);
	}

	@Override
	public synchronized boolean pause(Device dev) 
	{
		return postTransport(dev, "Pause");
	}

	/**
	 * Plays on at normal speed whatever the renderer holds; the url is not sent again.
	 */
	@Override
	public synchronized boolean goon(Device dev, String url) 
	{
		Action action = getAction(dev, AVTRANSPORT, "Play");
		if (action == null)
			return false;
		action.setArgumentValue("Speed", "1");
		return action.postControlAction();
	}

	@Override
	public synchronized boolean stop(Device dev) 
	{
		return postTransport(dev, "Stop");
	}

	@Override
	public synchronized boolean seek(Device dev, String seektime) 
	{
		Action action = getAction(dev, AVTRANSPORT, "Seek");
		if (action == null)
			return false;
		action.setArgumentValue("Unit", "REL_TIME");
		action.setArgumentValue("Target", seektime);
		return action.postControlAction();
	}

	@Override
	public synchronized String getPositionInfo(Device dev) 
	{
		return postForValue(getAction(dev, AVTRANSPORT, "GetPositionInfo"), "RelTime");
	}

	@Override
	public synchronized String getTransportState(Device dev) 
	{
		return postForValue(getAction(dev, AVTRANSPORT, "GetTransportInfo"), "CurrentTransportState");
	}

	@Override
	public synchronized int getVoice(Device dev) 
	{
		Action action = getAction(dev, RENDERINGCONTROL, "GetVolume");
		if (action == null)
			return -1;
		action.setArgumentValue("Channel", CHANNEL);
		if (!action.postControlAction())
			return -1;
		return action.getArgumentIntegerValue("CurrentVolume");
	}

	/**
	 * The allowed maximum of the renderer's Volume variable, read from its service description.
	 */
	@Override
	public synchronized int getMaxVolumeValue(Device dev) 
	{
		StateVariable volume = getVolumeVariable(dev);
		if (volume == null || !volume.hasAllowedValueRange())
			return -1;
		return Integer.parseInt(volume.getAllowedValueRange().getMaximum());
	}

	@Override
	public synchronized int getMinVolumeValue(Device dev) 
	{
		StateVariable volume = getVolumeVariable(dev);
		if (volume == null || !volume.hasAllowedValueRange())
			return -1;
		return Integer.parseInt(volume.getAllowedValueRange().getMinimum());
	}

	@Override
	public synchronized boolean setVoice(Device dev, int value) 
	{
		Action action = getAction(dev, RENDERINGCONTROL, "SetVolume");
		if (action == null)
			return false;
		action.setArgumentValue("Channel", CHANNEL);
		action.setArgumentValue("DesiredVolume", value);
		return action.postControlAction();
	}

	@Override
	public synchronized String getMute(Device dev) 
	{
		Action action = getAction(dev, RENDERINGCONTROL, "GetMute");
		if (action != null)
			action.setArgumentValue("Channel", CHANNEL);
		return postForValue(action, "CurrentMute");
	}

	@Override
	public synchronized boolean setMute(Device dev, String desired) 
	{
		Action action = getAction(dev, RENDERINGCONTROL, "SetMute");
		if (action == null)
			return false;
		action.setArgumentValue("Channel", CHANNEL);
		action.setArgumentValue("DesiredMute", desired);
		return action.postControlAction();
	}

	@Override
	public synchronized String getMediaDuration(Device dev) 
	{
		return postForValue(getAction(dev, AVTRANSPORT, "GetMediaInfo"), "MediaDuration");
	}
}
