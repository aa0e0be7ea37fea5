package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.media.MediaRouter;

import com.gallatec.setv.SeTVApplication;
import com.gallatec.setv.data.ChannelImageManager;
import com.gallatec.setv.server.SeTVDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import box.Box;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.ssdp.SSDP;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host under Robolectric, a plain stand-in for an Android device (which can't be had here):
 * it follows the activities and services the app starts, runs the main looper in real time, plays
 * Android's download service from the files in stubs/vendor (or the directory in the system property
 * host.vendor), and lets every stream URL play. main() is the start: the stand-in box, then the app,
 * driven by lines from standard input.
 */
public class Host {

	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static int serviceStarts, downloads, toastsSeen;
	private static long clock;

	public static class App extends SeTVApplication {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			HostInterface.setInterface(Box.HOST);
			UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
			// each App is a new process: the process-wide singletons start empty
			ReflectionHelpers.setStaticField(SeTVDevice.class, "instance", null);
			ReflectionHelpers.setStaticField(ChannelImageManager.class, "instanceImageManager", null);
			ReflectionHelpers.setStaticField(SeTVApplication.class, "mCastMgr", null);
			ReflectionHelpers.setStaticField(VideoCastManager.class, "sInstance", null);
			ReflectionHelpers.setStaticField(MediaRouter.class, "sInstance", null);
			activities.clear();
			// a new process: services a test left running (their threads and sockets) end with the old one
			endServices();
			serviceStarts = downloads = toastsSeen = 0;
			clock = System.nanoTime();
			super.onCreate();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static Activity launch() {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		app().startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return top();
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> type(Intent i) throws ClassNotFoundException {
		return (Class<T>) Class.forName(i.getComponent().getClassName());
	}

	public static Activity top() {
		try {
			Intent i;
			while ((i = shadowOf(app()).getNextStoppedService()) != null) {
				ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
				if (s != null)
					s.destroy();
			}
			while ((i = shadowOf(app()).getNextStartedService()) != null) {
				ServiceController<? extends Service> s = services.get(i.getComponent().getClassName());
				if (s == null)
					services.put(i.getComponent().getClassName(), s = Robolectric.buildService(type(i), i).create());
				s.withIntent(i).startCommand(0, ++serviceStarts);
			}
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
				if (below != null)
					below.pause();
				activities.add(Robolectric.buildActivity(type(i), i).setup());
				if (below != null)
					below.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (int n = activities.size() - 1; n >= 0; n--) {
			ActivityController<? extends Activity> a = activities.get(n);
			if (!a.get().isFinishing())
				continue;
			activities.remove(n);
			if (n < activities.size()) {
				a.destroy();
				continue;
			}
			a.pause().stop().destroy();
			// the one below comes back, unless the app moved its task to the back
			if (n > 0 && !shadowOf(a.get()).isTaskMovedToBack() && !activities.get(n - 1).get().isFinishing())
				activities.get(n - 1).restart().resume();
		}
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.nanoTime() / 1000000 + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() / 1000000 > end)
				return false;
			step();
		}
		return true;
	}

	/** One step of real time: serves downloads, runs the main looper up to now, follows the app. */
	private static void step() {
		download();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long now = System.nanoTime();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofNanos(now - clock));
		clock = now;
		top();
	}

	/** Android's download service: each enqueued request gets its vendor file and a completion broadcast. */
	private static void download() {
		while (true) {
			DownloadManager.Request r;
			ShadowDownloadManager dm = Shadow.extract(app().getSystemService(DownloadManager.class));
			synchronized (ShadowDownloadManager.class) {
				if (downloads >= dm.getRequestCount())
					return;
				r = dm.getRequest(downloads);
			}
			ShadowDownloadManager.ShadowRequest req = Shadow.extract(r);
			String path = req.getUri().getPath();
			File from = new File(System.getProperty("host.vendor", "stubs/vendor"), path.substring(path.indexOf("/app/") + 5));
			File to = new File(req.getDestination().getPath());
			try {
				to.getParentFile().mkdirs();
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (Exception e) {
				req.setStatus(DownloadManager.STATUS_FAILED);
			}
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) downloads++));
		}
	}

	public static void shutdown() {
		// the process ends: what the command socket's thread reports from now on reaches no screen
		SeTVApplication.getInstance().getCommandManager().setCallbackUIHandler(null);
		for (ActivityController<? extends Activity> a : activities)
			a.get().finish();
		top();
		endServices();
	}

	/** Destroys the running services, each taken out of the map first: one whose end throws is not ended twice. */
	private static void endServices() {
		List<ServiceController<? extends Service>> ended = new ArrayList<>(services.values());
		services.clear();
		for (ServiceController<? extends Service> s : ended)
			s.destroy();
	}

	public static List<String> toasts() {
		List<Toast> shown = shadowOf(app()).getShownToasts();
		List<String> texts = new ArrayList<>();
		for (; toastsSeen < shown.size(); toastsSeen++)
			texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text")));
		return texts;
	}

	/** The windows of the top activity, top first: its showing dialogs, then its own. */
	private static List<View> windows() {
		Activity top = top();
		List<View> roots = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.getOwnerActivity() == top)
				roots.add(0, d.getWindow().getDecorView());
		if (top != null)
			roots.add(top.getWindow().getDecorView());
		return roots;
	}

	private static View find(String name) {
		int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
		for (View root : windows()) {
			View v = root.findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		throw new IllegalArgumentException("no view " + name);
	}

	private static void touch(View v, int action, float x, float y, long down, long time) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger put on v at the first point (local to v), moved through the others, lifted at the last. */
	private static void finger(View v, float... xy) {
		long down = SystemClock.uptimeMillis(), t = down;
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1], down, t);
		for (int p = 2; p < xy.length; p += 2)
			for (int i = 1; i <= 10; i++)
				touch(v, MotionEvent.ACTION_MOVE, xy[p - 2] + (xy[p] - xy[p - 2]) * i / 10, xy[p - 1] + (xy[p + 1] - xy[p - 1]) * i / 10, down, t += 10);
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], down, t);
	}

	private static void dump(View v, String indent, StringBuilder out) {
		if (!v.isShown())
			return;
		String name = v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f ? app().getResources().getResourceEntryName(v.getId()) : null;
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (name != null || (text != null && !text.isEmpty())) {
			out.append(indent).append(name == null ? "-" : name);
			if (text != null)
				out.append(" \"").append(text.replace("\n", "\\n")).append('"');
			out.append('\n');
			indent += "  ";
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent, out);
	}

	/** The point in v that words i and i + 1 give as fractions of its width and height; its centre without them. */
	private static float[] point(View v, String[] w, int i) {
		boolean given = w.length > i + 1;
		return new float[] { v.getWidth() * (given ? Float.parseFloat(w[i]) : 0.5f), v.getHeight() * (given ? Float.parseFloat(w[i + 1]) : 0.5f) };
	}

	/** Runs one command line of the start. */
	static void command(String line, Box box) throws Exception {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "tap": {
			View v = find(w[1]);
			float[] p = point(v, w, 2);
			finger(v, p[0], p[1]);
			break;
		}
		case "hold": {
			// the finger stays down while the app runs, so long clicks and isPressed() work
			View v = find(w[1]);
			long down = SystemClock.uptimeMillis();
			touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, down, down);
			waitFor(() -> false, Long.parseLong(w[2]));
			touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, down, SystemClock.uptimeMillis());
			break;
		}
		case "tapitem": {
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int pos = Integer.parseInt(w[2]);
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
			break;
		}
		case "swipe": {
			View v = find(w[1]);
			float[] p = point(v, w, 4);
			finger(v, p[0], p[1], p[0] + Float.parseFloat(w[2]), p[1] + Float.parseFloat(w[3]));
			break;
		}
		case "drag": {
			// the list starts a drag when the finger leaves an item up or down; the item is dropped where it is lifted
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			View item = list.getChildAt(Integer.parseInt(w[2]) - list.getFirstVisiblePosition());
			View target = find(w[3]);
			int[] l = new int[2], t = new int[2];
			list.getLocationInWindow(l);
			target.getLocationInWindow(t);
			float x = item.getLeft() - list.getScrollX() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
			float[] p = point(target, w, 4);
			float tx = t[0] - l[0] + p[0], ty = t[1] - l[1] + p[1];
			float off = (ty < y ? -3 : 3) * ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
			finger(list, x, y, x, y + off, tx, ty);
			break;
		}
		case "type":
			((TextView) find(w[1])).setText(line.trim().split("\\s+", 3)[2]);
			break;
		case "key": {
			int code = w[1].equals("back") ? KeyEvent.KEYCODE_BACK : w[1].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP
					: w[1].equals("volume_down") ? KeyEvent.KEYCODE_VOLUME_DOWN : -1;
			if (code < 0)
				throw new IllegalArgumentException("no key " + w[1]);
			List<Dialog> shown = new ArrayList<>();
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.getOwnerActivity() == top())
					shown.add(d);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(action, code);
				if (shown.isEmpty())
					top().dispatchKeyEvent(e);
				else
					shown.get(shown.size() - 1).dispatchKeyEvent(e);
			}
			break;
		}
		case "wait":
			waitFor(() -> false, Long.parseLong(w[1]));
			break;
		case "dump": {
			StringBuilder out = new StringBuilder("activity " + top().getClass().getSimpleName() + "\n");
			List<View> roots = windows();
			for (int i = 0; i < roots.size(); i++) {
				out.append(i < roots.size() - 1 ? "dialog\n" : "window\n");
				dump(roots.get(i), "  ", out);
			}
			for (String t : toasts())
				out.append("toast \"").append(t.replace("\n", "\\n")).append("\"\n");
			System.out.print(out);
			break;
		}
		case "shot": {
			View v = windows().get(0);
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			try (FileOutputStream f = new FileOutputStream(w[1])) {
				b.compress(Bitmap.CompressFormat.PNG, 100, f);
			}
			break;
		}
		case "box":
			box.line(line.trim().substring(4));
			break;
		default:
			System.out.println("unknown command: " + line);
		}
		System.out.flush();
	}

	/** The start, run as a Robolectric test: the box, the app, then the commands from standard input. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Start {
		@Test
		public void run() throws Exception {
			LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
					for (String l; (l = in.readLine()) != null;)
						lines.add(l);
				} catch (Exception e) {
					e.printStackTrace();
				}
				lines.add("quit");
			});
			reader.setDaemon(true);
			reader.start();
			// on loopback the box needs no 3 s spread for its search answer: it answers within 1 s
			SSDP.setGlobalMSearchMX(1);
			Box box = Box.start();
			launch();
			for (String l; !(l = nextLine(lines)).trim().equals("quit");)
				try {
					if (!l.trim().isEmpty())
						command(l, box);
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			shutdown();
			box.stop();
		}

		private static String nextLine(LinkedBlockingQueue<String> lines) throws InterruptedException {
			String l;
			while ((l = lines.poll(0, TimeUnit.MILLISECONDS)) == null)
				step();
			return l;
		}
	}

	public static void main(String[] args) {
		System.setProperty("robolectric.logging", "stdout");
		Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
