package box;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.UPnP;

/**
 * A plain stand-in for the 4SeTV set-top box (a device that can't be had here), bound to
 * {@link #HOST}: its UPnP MediaServer, a UPnP MediaRenderer beside it, and its command server.
 * Run standalone it reads lines from stdin: "text <id>" sends a text display to the app,
 * "player <n>" a player command, "stop" switches the box off and "start" on again.
 */
public class Box {

	/** The address the box is bound to. */
	public static final String HOST = "127.0.0.1";

	public static final int COMMAND_PORT = 10001;

	public final Renderer renderer;
	public final CommandServer commands;
	private final MediaServer server;

	private Box(String friendlyName) {
		server = new MediaServer(friendlyName);
		renderer = new Renderer();
		commands = new CommandServer(COMMAND_PORT);
	}

	public static Box start() {
		return start("4SeTV Test Box");
	}

	public static Box start(String friendlyName) {
		HostInterface.setInterface(HOST);
		UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
		Box box = new Box(friendlyName);
		try {
			box.commands.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		box.server.start();
		box.renderer.start();
		return box;
	}

	public void line(String l) {
		String[] words = l.trim().split("\\s+");
		if ("stop".equals(words[0])) {
			// switched off: the MediaServer says byebye, the command server closes its connections
			server.stop();
			commands.stop();
		} else if ("start".equals(words[0])) {
			// on again, under the same UDN
			try {
				commands.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.start();
		} else if (words.length == 2 && "text".equals(words[0]))
			commands.sendTextDisplay(Integer.parseInt(words[1]));
		else if (words.length == 2 && "player".equals(words[0]))
			commands.sendPlayerCommand(Integer.parseInt(words[1]));
	}

	public void stop() {
		server.stop();
		renderer.stop();
		commands.stop();
	}

	public static void main(String[] args) throws IOException {
		Box box = start();
		System.out.println("Box running on " + HOST + "; type \"text <id>\", \"player <n>\", \"stop\" or \"start\", end with EOF.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String l = in.readLine(); l != null; l = in.readLine())
			box.line(l);
		box.stop();
		// CyberLink's threads outlive stop().
		System.exit(0);
	}
}
