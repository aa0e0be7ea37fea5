/*
 * Sends one UPnP Browse request for the direct children of a container on the selected media
 * server, and turns the DIDL-Lite result into MediaItems. Each missing step returns null: no
 * device, no ContentDirectory service, no Browse action, or a failed post. A reply with no item
 * that has a res gives an empty list instead.
 */
package com.gallatec.setv.server;

import android.content.Context;

import com.gallatec.setv.upnp.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * Reads one container of the selected box's ContentDirectory.
 */
public class BrowseDMSDevice 
{
	private static final String CONTENTDIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
	
	/**
	 * The container's DIDL-Lite items that have a res. Null when no box is selected, it has no
	 * Browse or the Browse fails.
	 */
	public static List<MediaItem> getItems(Context context, String objectId) throws ParserException
	{
		Device dev = SeTVDevice.getInstance(context).getDMSSelectedDevice();
		if (dev == null) {
			return null;
		}
		Service service = dev.getService(CONTENTDIRECTORY);
		if (service == null) {
			return null;
		}
		Action action = service.getAction("Browse");
		if (action == null) {
			return null;
		}
		action.setArgumentValue("ObjectID", objectId);
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", "0");
		// A RequestedCount of 0 asks the server for every child in one reply, starting from index
		// 0.
		action.setArgumentValue("RequestedCount", "0");
		action.setArgumentValue("SortCriteria", "");
		if (!action.postControlAction()) {
			return null;
		}
		
		// A Result that cannot be parsed throws ParserException to the caller rather than
		// returning null.
		Node didl = UPnP.getXMLParser().parse(action.getArgumentValue("Result"));
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (int i = 0; i < didl.getNNodes(); i++) {
			Node node = didl.getNode(i);
			Node res = node.getNode("res");
			// Only nodes named item that carry a res element are kept; containers are skipped.
			if (!"item".equals(node.getName()) || res == null) {
				continue;
			}
			MediaItem item = new MediaItem();
			item.stringid = node.getAttributeValue("id");
			item.parentID = node.getAttributeValue("parentID");
			item.objectClass = node.getNodeValue("upnp:class");
			item.resInfo.res = res.getValue();
			item.resInfo.protocolInfo = res.getAttributeValue("protocolInfo");
			items.add(item);
		}
		return items;
	}
}
