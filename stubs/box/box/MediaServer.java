package box;

import java.util.UUID;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;

/**
 * A plain stand-in for the set-top box's UPnP MediaServer (the box can't be had here): a root
 * device whose ContentDirectory Browse lists, for each channel of {@link Channels#SCANNED}, its
 * stream in the box's tuner containers, and the box's two mosaic streams. The stream URLs are on
 * the address the box is bound to.
 */
public class MediaServer {

	private static final String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
			+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ "<device>\n"
			+ "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>\n"
			+ "<friendlyName>%s</friendlyName>\n"
			+ "<manufacturer>stand-in</manufacturer>\n"
			+ "<modelName>Stand-in Box</modelName>\n"
			+ "<UDN>uuid:%s</UDN>\n"
			+ "<serviceList>\n"
			+ "<service>\n"
			+ "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>\n"
			+ "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>\n"
			+ "<SCPDURL>/ContentDirectory/scpd.xml</SCPDURL>\n"
			+ "<controlURL>/ContentDirectory/control</controlURL>\n"
			+ "<eventSubURL>/ContentDirectory/event</eventSubURL>\n"
			+ "</service>\n"
			+ "</serviceList>\n"
			+ "</device>\n"
			+ "</root>\n";

	private static final String CONTENTDIRECTORY_SCPD = "<?xml version=\"1.0\"?>\n"
			+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
			+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ "<actionList>\n"
			+ "<action><name>Browse</name><argumentList>\n"
			+ argument("ObjectID", "in", "A_ARG_TYPE_ObjectID")
			+ argument("BrowseFlag", "in", "A_ARG_TYPE_BrowseFlag")
			+ argument("Filter", "in", "A_ARG_TYPE_Filter")
			+ argument("StartingIndex", "in", "A_ARG_TYPE_Index")
			+ argument("RequestedCount", "in", "A_ARG_TYPE_Count")
			+ argument("SortCriteria", "in", "A_ARG_TYPE_SortCriteria")
			+ argument("Result", "out", "A_ARG_TYPE_Result")
			+ argument("NumberReturned", "out", "A_ARG_TYPE_Count")
			+ argument("TotalMatches", "out", "A_ARG_TYPE_Count")
			+ argument("UpdateID", "out", "A_ARG_TYPE_UpdateID")
			+ "</argumentList></action>\n"
			+ "</actionList>\n"
			+ "<serviceStateTable>\n"
			+ variable("A_ARG_TYPE_ObjectID", "string")
			+ variable("A_ARG_TYPE_BrowseFlag", "string")
			+ variable("A_ARG_TYPE_Filter", "string")
			+ variable("A_ARG_TYPE_Index", "ui4")
			+ variable("A_ARG_TYPE_Count", "ui4")
			+ variable("A_ARG_TYPE_SortCriteria", "string")
			+ variable("A_ARG_TYPE_Result", "string")
			+ variable("A_ARG_TYPE_UpdateID", "ui4")
			+ "</serviceStateTable>\n"
			+ "</scpd>\n";

	/** The port of the box's stream server, as the app builds its own stream URLs. */
	private static final int STREAM_PORT = 58888;

	private static String argument(String name, String direction, String variable) {
		return "<argument><name>" + name + "</name><direction>" + direction + "</direction><relatedStateVariable>"
				+ variable + "</relatedStateVariable></argument>\n";
	}

	private static String variable(String name, String type) {
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type
				+ "</dataType></stateVariable>\n";
	}

	private final Device device;

	/** The UDN comes from the name, so the same box is the same device on every run. */
	public MediaServer(String friendlyName) {
		String udn = UUID.nameUUIDFromBytes(friendlyName.getBytes()).toString();
		try {
			device = new StandInDevice();
			device.loadDescription(String.format(DESCRIPTION, friendlyName, udn));
			device.getService("urn:schemas-upnp-org:service:ContentDirectory:1").loadSCPD(CONTENTDIRECTORY_SCPD);
		} catch (InvalidDescriptionException e) {
			throw new IllegalStateException(e);
		}
		// max-age 1800 s: the app's control point keeps the box that long without a new notice.
		device.setLeaseTime(1800);
		device.setActionListener(new ActionListener() {
			@Override
			public boolean actionControlReceived(Action action) {
				return browse(action);
			}
		});
	}

	public void start() {
		device.start();
	}

	public void stop() {
		device.stop();
	}

	/** BrowseDirectChildren of one of the box's containers: all its items at once. */
	private boolean browse(Action action) {
		// The UPnP ContentDirectory standard has Browse honour BrowseFlag, StartingIndex and
		// RequestedCount. This stub ignores all three and returns every child of a known container
		// in one reply, with UpdateID fixed at 1.
		if (!"Browse".equals(action.getName()))
			return false;
		String id = action.getArgumentValue("ObjectID");
		String web = "http://" + HostInterface.getHostAddress(0) + ":" + STREAM_PORT + "/web/";
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		int count = 0;
		if ("0/TUNER/ATSC_TUNER".equals(id) || "0/TUNER_LIVE/ATSC_TUNER".equals(id)) {
			String query = "0/TUNER/ATSC_TUNER".equals(id) ? "?transcoding_AVC_HD" : "?livetranscoding=AVC_4000K_HD";
			for (Channels.Channel channel : Channels.SCANNED) {
				item(didl, id, channel.streamName(), channel.name,
						web + id.substring(2) + "/" + channel.streamName() + query);
				count++;
			}
		} else if ("0/VIDEOCONF".equals(id)) {
			item(didl, id, "TS-0", "Mosaic", web + "VIDEOCONF/TS-0?transcoding_AVC_HD");
			count = 1;
		} else if ("0/VIDEOCONF_LIVE".equals(id)) {
			item(didl, id, "TS-0", "Mosaic", web + "VIDEOCONF_LIVE/TS-0?livetranscoding=4000K_AVC_HD");
			count = 1;
		} else {
			action.setStatus(701, "No such object");
			return false;
		}
		didl.append("</DIDL-Lite>");
		action.setArgumentValue("Result", didl.toString());
		action.setArgumentValue("NumberReturned", count);
		action.setArgumentValue("TotalMatches", count);
		action.setArgumentValue("UpdateID", 1);
		return true;
	}

	private static void item(StringBuilder didl, String parentId, String name, String title, String url) {
		didl.append("<item id=\"").append(parentId).append('/').append(name).append("\" parentID=\"").append(parentId)
				.append("\" restricted=\"1\"><dc:title>").append(title.replace("&", "&amp;").replace("<", "&lt;"))
				.append("</dc:title><upnp:class>object.item.videoItem</upnp:class>")
				.append("<res protocolInfo=\"http-get:*:video/mpeg:*\">").append(url).append("</res></item>");
	}
}
