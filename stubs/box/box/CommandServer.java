package box;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain stand-in for the set-top box's command server (the box can't be had here): it speaks the
 * box's framed command protocol on 127.0.0.1, reports its channel table, runs channel scans (a
 * completed scan changes the table and the scan seed) and answers the other requests. Each frame
 * is STX, length (2 bytes), command, payload, XOR of all bytes before it, ETX (2 bytes), and is
 * sent with one write. A new connection is accepted each time the app selects the box; old ones
 * stay open.
 */
public class CommandServer {

	static final int STX = 0x48, ETXH = 0xda, ETXL = 0xad;

	static final int GET_SCAN_SEED_INFO = 0x10, GET_CHANNEL_LIST = 0x11, DO_SCAN_START = 0x12,
			DO_SCAN_CANCEL = 0x13, DO_MOSAIC_PLAY = 0x14, DO_MOSAIC_STOP = 0x15, DO_SELECT_AUDIO = 0x16,
			DO_DMR_STOP = 0x17, DO_CHECK_VERSION = 0x18, DO_UPGRADE_START = 0x19, DO_SINGLE_PLAY = 0x1b;

	static final int RES_NAK = 0x80, RES_TEXT_DISPLAY = 0x83, RES_PLAYER_COMMAND = 0x84,
			RES_SCAN_SEED_INFO = 0x90, RES_CHANNEL_LIST = 0x91, RES_MOSAIC_PLAY = 0x94,
			RES_MOSAIC_STOP = 0x95, RES_SELECT_AUDIO = 0x96, RES_DMR_STOP = 0x97, RES_CHECK_VERSION = 0x98,
			RES_UPGRADE_START = 0x99, RES_SINGLE_PLAY = 0x9b;

	/** The box's firmware version, major.medium.minor. */
	static final int[] VERSION = {1, 2, 3};

	/** The physical channels a scan goes through. */
	static final int SCAN_MIN = 2, SCAN_MAX = 69;

	/** Every complete frame received from the app, in order; frame[3] is the command byte. */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

	private final int port;
	private ServerSocket server;
	private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
	private volatile Socket latest;

	private volatile List<Channels.Channel> channels = Channels.TABLE;
	private volatile int seed = 1;
	private volatile boolean scanCancelled;

	public CommandServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(Box.HOST), port));
		daemon("box-cmd-accept", new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						s.setTcpNoDelay(true);
						connections.add(s);
						latest = s;
						System.out.println("box: command connection from " + s.getRemoteSocketAddress());
						daemon("box-cmd-conn", new Runnable() {
							@Override
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public void stop() {
		scanCancelled = true;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (connections) {
			for (Socket s : connections) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			connections.clear();
		}
	}

	/** Sends the box's own text display frame (0x83) with a text id to the app's current connection. */
	public void sendTextDisplay(int id) {
		send(latest, RES_TEXT_DISPLAY, id & 0xff, (id >> 8) & 0xff);
	}

	/** Sends the box's own player command frame (0x84): 1 stop, 2 restart, 3 retry. */
	public void sendPlayerCommand(int cmd) {
		send(latest, RES_PLAYER_COMMAND, cmd);
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				if (in.readUnsignedByte() != STX) {
					continue;
				}
				int len = in.readUnsignedShort();
				byte[] frame = new byte[3 + len];
				frame[0] = (byte) STX;
				frame[1] = (byte) (len >> 8);
				frame[2] = (byte) len;
				in.readFully(frame, 3, len);
				if (!valid(frame)) {
					System.out.println("box: dropped a bad frame");
					continue;
				}
				received.add(frame);
				handle(s, frame);
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	static boolean valid(byte[] f) {
		int n = f.length;
		if ((f[n - 2] & 0xff) != ETXH || (f[n - 1] & 0xff) != ETXL) {
			return false;
		}
		byte x = 0;
		for (int i = 0; i < n - 3; i++) {
			x ^= f[i];
		}
		return x == f[n - 3];
	}

	private void handle(final Socket s, byte[] f) {
		int cmd = f[3] & 0xff;
		System.out.println(String.format("box: command 0x%02x", cmd));
		switch (cmd) {
			case GET_SCAN_SEED_INFO:
				int v = seed;
				send(s, RES_SCAN_SEED_INFO, v >>> 24, (v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
				break;
			case GET_CHANNEL_LIST:
				sendRecord(s, 0xfff0, 0xfff0, 0xfff0);
				for (Channels.Channel c : channels) {
					sendChannel(s, c);
				}
				sendRecord(s, 0, 0, 0);
				break;
			case DO_SCAN_START:
				System.out.println("box: scan mode " + f[4] + " VCT-ID " + (((f[5] & 0xff) << 8) | (f[6] & 0xff)));
				scanCancelled = false;
				daemon("box-scan", new Runnable() {
					@Override
					public void run() {
						scan(s);
					}
				});
				break;
			case DO_SCAN_CANCEL:
				scanCancelled = true;
				break;
			case DO_MOSAIC_PLAY:
				send(s, RES_MOSAIC_PLAY);
				break;
			case DO_MOSAIC_STOP:
				send(s, RES_MOSAIC_STOP);
				break;
			case DO_SELECT_AUDIO:
				send(s, RES_SELECT_AUDIO);
				break;
			case DO_DMR_STOP:
				send(s, RES_DMR_STOP);
				break;
			case DO_CHECK_VERSION:
				send(s, RES_CHECK_VERSION, VERSION[0], VERSION[1], VERSION[2]);
				break;
			case DO_UPGRADE_START:
				send(s, RES_UPGRADE_START);
				break;
			case DO_SINGLE_PLAY:
				send(s, RES_SINGLE_PLAY, 0);
				break;
			default:
				send(s, RES_NAK);
				break;
		}
	}

	/** Tunes each physical channel in turn, reporting progress and what it finds; a completed scan becomes the new table. */
	private void scan(Socket s) {
		sendRecord(s, 0xfff0, SCAN_MIN, SCAN_MAX);
		pause(200);
		for (int phys = SCAN_MIN; phys <= SCAN_MAX; phys++) {
			if (scanCancelled) {
				System.out.println("box: scan cancelled");
				return;
			}
			sendRecord(s, phys, 0xfff1, 0);
			for (Channels.Channel c : Channels.SCANNED) {
				if (c.phys == phys) {
					sendChannel(s, c);
				}
			}
			pause(15);
		}
		channels = Channels.SCANNED;
		seed++;
		sendRecord(s, 0, 0, 0);
	}

	private void sendRecord(Socket s, int phys, int major, int minor) {
		send(s, RES_CHANNEL_LIST, phys >> 8, phys & 0xff, major >> 8, major & 0xff, minor >> 8, minor & 0xff);
	}

	private void sendChannel(Socket s, Channels.Channel c) {
		int[] p = new int[24];
		int[] v = {c.phys, c.major, c.minor, c.tsid, c.program};
		for (int i = 0; i < v.length; i++) {
			p[2 * i] = v[i] >> 8;
			p[2 * i + 1] = v[i] & 0xff;
		}
		for (int i = 0; i < c.name.length() && i < 7; i++) {
			p[10 + 2 * i] = c.name.charAt(i) >> 8;
			p[11 + 2 * i] = c.name.charAt(i) & 0xff;
		}
		send(s, RES_CHANNEL_LIST, p);
	}

	/** Builds a frame and writes it in one write. */
	private void send(Socket s, int cmd, int... payload) {
		if (s == null) {
			return;
		}
		byte[] f = frame(cmd, payload);
		synchronized (s) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(f);
				out.flush();
			} catch (IOException e) {
				System.out.println("box: send failed: " + e);
			}
		}
	}

	/** A frame: STX, length, command, payload, XOR of the bytes before it, ETX. */
	public static byte[] frame(int cmd, int... payload) {
		int len = 1 + payload.length + 3;
		byte[] f = new byte[3 + len];
		f[0] = (byte) STX;
		f[1] = (byte) (len >> 8);
		f[2] = (byte) len;
		f[3] = (byte) cmd;
		for (int i = 0; i < payload.length; i++) {
			f[4 + i] = (byte) payload[i];
		}
		byte x = 0;
		for (int i = 0; i < f.length - 3; i++) {
			x ^= f[i];
		}
		f[f.length - 3] = x;
		f[f.length - 2] = (byte) ETXH;
		f[f.length - 1] = (byte) ETXL;
		return f;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
