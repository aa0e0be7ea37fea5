package box;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPSocket;
import org.cybergarage.upnp.Device;

/**
 * The CyberLink device of a stand-in (the box's MediaServer, the renderer), which stops as a device
 * gone from the network does: CyberLink's stop() closes only its listening sockets, and a
 * kept-alive HTTP connection from a control point would go on answering with the stopped device's
 * description, even for a new device started on the same port. stop() closes those too.
 */
class StandInDevice extends Device {

	private final Set<HTTPSocket> connections = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<HTTPSocket, Boolean>()));

	@Override
	public void httpRequestRecieved(HTTPRequest httpReq) {
		connections.add(httpReq.getSocket());
		super.httpRequestRecieved(httpReq);
	}

	@Override
	public boolean stop() {
		boolean stopped = super.stop();
		synchronized (connections) {
			for (HTTPSocket s : connections)
				s.close();
			connections.clear();
		}
		return stopped;
	}
}
