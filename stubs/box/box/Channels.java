package box;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in set-top box (a device that can't be had here): its channel table. The command socket
 * reports these channels and the ContentDirectory serves a stream item for each.
 */
public final class Channels {

	public static final class Channel {
		public final int phys, major, minor, tsid, program;
		public final String name;

		Channel(int phys, int major, int minor, int tsid, int program, String name) {
			this.phys = phys;
			this.major = major;
			this.minor = minor;
			this.tsid = tsid;
			this.program = program;
			this.name = name;
		}

		/** The last path segment's name part, as the app builds it from the channel record. */
		public String streamName() {
			return major != 0 ? String.format("Channel_%03d-%03d_%d", major, minor, phys)
					: String.format("Channel_%03d_%03d", phys, program);
		}

		/** The vendor's logo id of this channel. */
		public String logoId() {
			return String.format("%04X%04X", tsid, program);
		}
	}

	/** What a plain channel list reports. */
	public static final List<Channel> TABLE = Arrays.asList(
			new Channel(15, 7, 1, 0x0A1B, 3, "KBS1"),
			new Channel(19, 9, 1, 0x0B20, 1, "A&E"),
			new Channel(21, 11, 1, 0x0C31, 4, "SPORTS"),
			new Channel(23, 13, 2, 0x0D42, 2, "MOVIES"),
			new Channel(27, 0, 0, 0x0E53, 5, "LOCAL"));

	/** What a channel scan finds: the table and one channel more. */
	public static final List<Channel> SCANNED = Arrays.asList(
			TABLE.get(0), TABLE.get(1), TABLE.get(2), TABLE.get(3), TABLE.get(4),
			new Channel(33, 17, 1, 0x0F64, 1, "MUSIC"));

	private Channels() {
	}
}
