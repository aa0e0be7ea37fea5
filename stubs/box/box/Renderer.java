/*
 * Answers a MediaRenderer's AVTransport and RenderingControl actions without playing anything. The
 * constructor loads the description and both service descriptions, which action, in and variable
 * build as XML strings, into a StandInDevice. It then sends each action to received(), which
 * updates URI, state and volume under one lock.
 */
package box;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;

/**
 * A plain stand-in for a UPnP MediaRenderer (a TV or player on the network, which can't be had
 * here). It renders nothing: it takes the AVTransport and RenderingControl actions the app sends,
 * keeps the URI, transport state and volume they set, records each in {@link #events} and prints
 * it, with the metadata, to stdout.
 */
public class Renderer {

	private static final String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
			+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ "<device>\n"
			+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
			+ "<friendlyName>Stand-in Renderer</friendlyName>\n"
			+ "<manufacturer>stand-in</manufacturer>\n"
			+ "<modelName>Stand-in Renderer</modelName>\n"
			+ "<UDN>uuid:5e7a0000-4e4e-4d52-0000-000000000002</UDN>\n"
			+ "<serviceList>\n"
			+ "<service>\n"
			+ "<serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>\n"
			+ "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>\n"
			+ "<SCPDURL>/AVTransport/scpd.xml</SCPDURL>\n"
			+ "<controlURL>/AVTransport/control</controlURL>\n"
			+ "<eventSubURL>/AVTransport/event</eventSubURL>\n"
			+ "</service>\n"
			+ "<service>\n"
			+ "<serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>\n"
			+ "<serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId>\n"
			+ "<SCPDURL>/RenderingControl/scpd.xml</SCPDURL>\n"
			+ "<controlURL>/RenderingControl/control</controlURL>\n"
			+ "<eventSubURL>/RenderingControl/event</eventSubURL>\n"
			+ "</service>\n"
			+ "</serviceList>\n"
			+ "</device>\n"
			+ "</root>\n";

	private static final String AVTRANSPORT_SCPD = "<?xml version=\"1.0\"?>\n"
			+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
			+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ "<actionList>\n"
			+ action("SetAVTransportURI", in("InstanceID", "A_ARG_TYPE_InstanceID")
					+ in("CurrentURI", "AVTransportURI") + in("CurrentURIMetaData", "AVTransportURIMetaData"))
			+ action("Play", in("InstanceID", "A_ARG_TYPE_InstanceID") + in("Speed", "TransportPlaySpeed"))
			+ action("Pause", in("InstanceID", "A_ARG_TYPE_InstanceID"))
			+ action("Stop", in("InstanceID", "A_ARG_TYPE_InstanceID"))
			+ "</actionList>\n"
			+ "<serviceStateTable>\n"
			+ variable("A_ARG_TYPE_InstanceID", "ui4", "")
			+ variable("AVTransportURI", "string", "")
			+ variable("AVTransportURIMetaData", "string", "")
			+ variable("TransportPlaySpeed", "string", "")
			+ "</serviceStateTable>\n"
			+ "</scpd>\n";

	private static final String RENDERINGCONTROL_SCPD = "<?xml version=\"1.0\"?>\n"
			+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
			+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ "<actionList>\n"
			+ action("GetVolume", in("InstanceID", "A_ARG_TYPE_InstanceID") + in("Channel", "A_ARG_TYPE_Channel")
					+ "<argument><name>CurrentVolume</name><direction>out</direction>"
					+ "<relatedStateVariable>Volume</relatedStateVariable></argument>\n")
			+ action("SetVolume", in("InstanceID", "A_ARG_TYPE_InstanceID") + in("Channel", "A_ARG_TYPE_Channel")
					+ in("DesiredVolume", "Volume"))
			+ "</actionList>\n"
			+ "<serviceStateTable>\n"
			+ variable("A_ARG_TYPE_InstanceID", "ui4", "")
			+ variable("A_ARG_TYPE_Channel", "string", "<allowedValueList><allowedValue>Master</allowedValue></allowedValueList>")
			+ variable("Volume", "ui2", "<allowedValueRange><minimum>0</minimum><maximum>100</maximum><step>1</step></allowedValueRange>")
			+ "</serviceStateTable>\n"
			+ "</scpd>\n";

	private static String action(String name, String arguments) {
		return "<action><name>" + name + "</name><argumentList>\n" + arguments + "</argumentList></action>\n";
	}

	private static String in(String name, String variable) {
		return "<argument><name>" + name + "</name><direction>in</direction><relatedStateVariable>" + variable
				+ "</relatedStateVariable></argument>\n";
	}

	private static String variable(String name, String type, String allowed) {
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType>" + allowed
				+ "</stateVariable>\n";
	}

	/** "SetAVTransportURI <uri>", "Play", "Pause", "Stop" and "SetVolume <n>", in the order received. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final Device device;
	private String uri = "";
	private String metaData = "";
	private String state = "NO_MEDIA_PRESENT";
	private int volume = 50;

	public Renderer() {
		try {
			device = new StandInDevice();
			device.loadDescription(DESCRIPTION);
			device.getService("urn:schemas-upnp-org:service:AVTransport:1").loadSCPD(AVTRANSPORT_SCPD);
			device.getService("urn:schemas-upnp-org:service:RenderingControl:1").loadSCPD(RENDERINGCONTROL_SCPD);
		} catch (InvalidDescriptionException e) {
			throw new IllegalStateException(e);
		}
		device.setLeaseTime(1800);
		device.setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				return received(action);
			}
		});
	}

	public void start() {
		device.start();
	}

	public void stop() {
		device.stop();
	}

	private synchronized boolean received(Action action) {
		String name = action.getName();
		if ("SetAVTransportURI".equals(name)) {
			uri = action.getArgumentValue("CurrentURI");
			metaData = action.getArgumentValue("CurrentURIMetaData");
			state = "STOPPED";
			record("SetAVTransportURI " + uri, "\n  metadata: " + metaData);
		} else if ("Play".equals(name)) {
			if ("NO_MEDIA_PRESENT".equals(state))
				return false;
			state = "PLAYING";
			record("Play", "");
		} else if ("Pause".equals(name)) {
			state = "PAUSED_PLAYBACK";
			record("Pause", "");
		} else if ("Stop".equals(name)) {
			state = "STOPPED";
			record("Stop", "");
		} else if ("GetVolume".equals(name)) {
			action.setArgumentValue("CurrentVolume", volume);
		} else if ("SetVolume".equals(name)) {
			volume = action.getArgumentIntegerValue("DesiredVolume");
			record("SetVolume " + volume, "");
		} else {
			return false;
		}
		return true;
	}

	private void record(String event, String detail) {
		events.add(event);
		System.out.println("Stand-in Renderer: " + event + detail);
	}
}
