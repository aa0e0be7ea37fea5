package com.gallatec.setv.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import org.cybergarage.util.CommonLog;

public class CommonUtil {

	private static final CommonLog log = LogFactory.createLog();

	/**
	 * The last number of the phone's Wi-Fi IPv4 address (37 for 192.168.1.37), 0 when there is
	 * none.
	 */
	public static int getLastIPAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// the address comes with its first number in the lowest byte
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip >>> 24) & 0xFF;
	}

	public static boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getCurrentBrightnessMode(Context context) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	}

	public static void setCurrentBrightnessMode(int mode, Context context) {
		putSystemInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/**
	 * The screen brightness in percent.
	 */
	public static int getCurrentBrightness(Context context) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
	}

	/**
	 * Sets the screen brightness from a percent and returns it as the setting's 0..255.
	 */
	public static int setCurrentBrightness(int percent, Context context) {
		int value = percent * 255 / 100;
		putSystemInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
		return value;
	}

	/**
	 * Without the user's leave to change system settings (Android 6 and later) the write fails;
	 * the caller's window brightness still shows the change.
	 */
	private static void putSystemInt(ContentResolver resolver, String name, int value) {
		try {
			Settings.System.putInt(resolver, name, value);
		} catch (SecurityException e) {
			log.w("cannot write " + name + ": " + e.getMessage());
		}
	}

	/**
	 * The music volume in percent.
	 */
	public static int getCurrentVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setCurrentVolume(int percent, Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, percent * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
