package com.jalrorel.sdk.android;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/** Library helpers: strings, streams, records, overlays and platform requests. */
public final class SdkUtils {

	/** key of the ads-status record in the strings table */
	static final byte[] keyBuf = new byte[] { 0, 3, 'A', 'D', 'R' };
	/** key whose value names the key table */
	static final String lockObject = "KTBL";
	static boolean ready = false;
	private static int nesting = 0;
	private static final Random random = new Random();

	private SdkUtils() {
	}

	/** prefixed: a readUTF record (2-byte length); else the UTF-8 bytes. Never throws. */
	public static String readUtfString(byte[] b, boolean prefixed) {
		if (b == null || b.length == 0)
			return "";
		try {
			if (prefixed)
				return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] writeUtfBytes(String s, boolean prefixed) {
		try {
			if (!prefixed)
				return s.getBytes("UTF-8");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			new DataOutputStream(bos).writeUTF(s);
			return bos.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static void sleepQuietly(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** splits on sep, keeping empty tokens */
	public static String[] splitOnChar(String s, char sep) {
		if (s == null)
			return new String[0];
		Vector<String> parts = new Vector<String>();
		int start = 0, pos;
		while ((pos = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, pos));
			start = pos + 1;
		}
		parts.addElement(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	static String[] split(String s, char sep) {
		return splitOnChar(s, sep);
	}

	public static int parseIntOrDefault(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static int parseInt(String s, int def) {
		return parseIntOrDefault(s, def);
	}

	/** J2ME platformRequest: false, the application need not exit */
	public static boolean openUrl(String url) {
		if (url == null || url.trim().length() == 0)
			return false;
		try {
			AppCtrl.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
		} catch (Exception e) {
		}
		return false;
	}

	public static InputStream openStream(String path) {
		if (path == null || path.length() == 0)
			return null;
		return UiTask.openStream(path);
	}

	/** uniform in [min, max] */
	public static int randomInRange(int min, int max) {
		if (min >= max)
			return min;
		return min + (int) ((random.nextLong() & Long.MAX_VALUE) % ((long) max - min + 1));
	}

	/** application property (J2ME getAppProperty), null if unknown */
	static String lookupString(String key) {
		try {
			AppBase app = LicenseCache.getDecoder() != null ? LicenseCache.getDecoder() : UiTask.owner;
			return app == null ? null : app.getProperty(key);
		} catch (Exception e) {
			return null;
		}
	}

	static String resolveString(String key) {
		return lookupString(key);
	}

	/** method "" means GET; null unless the answer is 200 */
	static byte[] httpRequest(String url, String method, byte[] body) throws java.io.IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setRequestMethod(method == null || method.length() == 0 ? "GET" : method);
			if (body != null) {
				c.setDoOutput(true);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
			in.close();
			return bos.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	/** hex pairs, each byte xor the key; the inverse of hexEncodeKeyed */
	static byte[] hexDecodeKeyed(String s, int key, boolean f) {
		if (s == null)
			return null;
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16) ^ key);
		return out;
	}

	static String hexEncodeKeyed(byte[] b, int key) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int v = (b[i] ^ key) & 0xFF;
			sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 15, 16));
		}
		return sb.toString();
	}

	static byte[] decode(String s, int key, boolean f) {
		return hexDecodeKeyed(s, key, f);
	}

	/** lines of the bundled strings file are stored plain */
	static byte[] decodeLine(String line, int key, boolean f) {
		return writeUtfBytes(line, false);
	}

	static byte[] decodeChained(String s) {
		return Base64Codec.decodeString(s);
	}

	static String replaceAllStrings(String s, String[] from, String[] to) {
		for (int i = 0; s != null && i < from.length; i++) {
			int pos = 0;
			while ((pos = s.indexOf(from[i], pos)) >= 0 && from[i].length() > 0) {
				s = s.substring(0, pos) + to[i] + s.substring(pos + from[i].length());
				pos += to[i].length();
			}
		}
		return s;
	}

	static DataReader openRecordReader(String name) {
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try {
			return new DataReader(new ByteArrayInputStream(rs.getRecord(1)));
		} finally {
			closeRecordStore(rs);
		}
	}

	static void writeRecord(String name, byte[] data) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			rs.addRecord(data, 0, data.length);
		} finally {
			closeRecordStore(rs);
		}
	}

	static void closeReader(DataReader r) {
		recordEntry(r);
	}

	static void closeWriter(DataWriter w) {
		recordEntry(w);
	}

	static void closeInputStream(InputStream in) {
		recordEntry(in);
	}

	static void closeOutputStream(OutputStream out) {
		recordEntry(out);
	}

	static void closeRecordStore(RecordStore rs) {
		recordEntry(rs);
	}

	/** closes a stream or a record store quietly; false for anything else */
	static boolean recordEntry(Object o) {
		try {
			if (o instanceof InputStream)
				((InputStream) o).close();
			else if (o instanceof OutputStream)
				((OutputStream) o).close();
			else if (o instanceof RecordStore)
				((RecordStore) o).closeRecordStore();
			else
				return false;
		} catch (Exception e) {
		}
		return true;
	}

	/** device status markers; none on this platform */
	static String getStateString() {
		return "";
	}

	/** ads/credential server check: no server here */
	static boolean requestFlag(String a, String b) {
		return false;
	}

	static void resetState() {
		ready = false;
		nesting = 0;
	}

	static void adjustNesting(boolean up) {
		nesting += up ? 1 : -1;
	}

	static void reportError(String msg, boolean fatal) {
		Log.e("SdkUtils", msg);
		UiTask.showToast(msg, fatal);
	}

	static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	static String getDeviceId() {
		return UiTask.getDeviceId2();
	}

	static Counter[] getCounterArray() {
		return CounterBank.instance().getCounters();
	}

	static void collectGarbage() {
		System.gc();
	}

	/** the library overlay covers the screen */
	static boolean isReady() {
		Bridge h = LicenseCache.getHandler();
		return LicenseCache.isInitialized() && h != null && h.isPaused();
	}

	/** pointer event (0 down, 1 up, 2 move) taken by the overlay */
	static boolean handleIfActive(int type, int x, int y) {
		Bridge h = LicenseCache.getHandler();
		return LicenseCache.isInitialized() && h != null && h.hasFlag(type, x, y);
	}

	static boolean canDispatch(int type, int key) {
		Bridge h = LicenseCache.getHandler();
		return LicenseCache.isInitialized() && h != null && h.canSpend(type, key);
	}

	/** paints the library overlays over the game */
	static void dispatchEvent(Canvas g) {
		if (!LicenseCache.isInitialized())
			return;
		SlideshowLoader.render(g);
		if (LicenseCache.getHandler() != null)
			LicenseCache.getHandler().setListener(g);
	}

	static boolean performPeriodicCheck() {
		if (LicenseCache.isInitialized() && LicenseCache.getHandler() != null)
			LicenseCache.getHandler().release();
		Cleanup.refresh();
		return true;
	}

	/** server message action: a message to the number it names */
	public static void performAction(String number, String text) {
		SmsSender.sendSms(number, text);
	}
}
