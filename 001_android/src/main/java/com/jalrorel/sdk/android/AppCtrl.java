/*
 * Connects an Android Activity's lifecycle to an application class that a bundled configuration
 * file names. onCreate loads and parses that configuration into AppConfig and picks a base path,
 * class prefix and orientation that match the screen size. It then loads the class by reflection
 * and chooses one of two modes, which every lifecycle method branches on through UiTask.active. In
 * the Midlet mode the instance is created at once and each callback is forwarded to it. In the
 * AppBase mode a view is shown and a worker thread (run) waits for it, builds the owner, restores
 * saved bytes and posts events through EventDispatcher. All state is shared through static fields
 * here and in UiTask.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppCtrl implements Runnable
{
	/**
	 * Worker started once by onStart in the AppBase mode to execute run(). It is never set back to
	 * null, so later onStart calls post an event instead of starting another thread.
	 */
	private static Thread appThread = null;

	/**
	 * bStateReady turns true only at the end of run(), and onStart and onPause check it before
	 * posting any event.
	 */
	public static boolean bStateReady, bStatePause;

	public static Component currentDisplayable,nextDisplayable;

	public static GameCanvas currentCanvas;

	public static AndroidCanvas currentAndroidCanvas;

	public static Activity context = null;

	public static AppCtrl appcontrol = null;

	public static GameView midletview = null;

	private static LinearLayout addLayout;
	
	/**
	 * Bytes that SdkUtils.readUtfString turns into the name of the configuration resource loaded
	 * in onCreate.
	 */
	private static final byte[] configLoadKey = {0, 12, '/', 'a', 'n', 'd', 'r', 'o', 'i', 'd', '.', 'c', 'f', 'g'};

	private static final byte[] loadErrorMessage = {};

	private static final byte[] configErrorMessage = {};

	private static final byte[] stateBundleKey = {};

	/**
	 * Prepended to the configured class name in loadMidletClass. onCreate picks it by screen size,
	 * so that choice has to come before the class is loaded.
	 */
	private static String classNamePrefix = "";

	/**
	 * Listeners get applicationResumed from onStart and applicationPaused from onPause. Every
	 * access synchronizes on the vector itself.
	 */
	private static final Vector statusListeners = new Vector();
	
	/**
	 * Resets the shared static state so a new Activity starts with no view, displayable, owner or
	 * saved data. onCreate must follow.
	 */
	public AppCtrl(Activity activity)
	{
		if (activity == null)
			throw new RuntimeException("activity == null, sex impossible!");

		bStateReady = false;
		bStatePause = false;

		appcontrol = this;
		context = activity;
		midletview = null;
		currentDisplayable = null;
		currentCanvas = null;

		UiTask.owner = null;
		UiTask.data = null;

		equalsGuard = new Guard();
	}
	
	/**
	 * Returns the index of the first configured size that both sides fit, else screenSizes.length.
	 * Example: sizes {320x480, 480x800} and a 480x854 screen: neither fits (854 > 800), so 2 is
	 * returned, and the callers clamp it to each list's last entry. screenSizes must be non-null.
	 */
	private static int findConfigIndex(int width, int height)
	{
		int last = AppConfig.screenSizes.length;
		for (int i = 0; i < AppConfig.screenSizes.length; i++)
		{
			if (width <= AppConfig.screenSizes[i][0] && height <= AppConfig.screenSizes[i][1])
			{
				return i;
			}
		}

		return last;
	}
	
	/**
	 * Leaves context untouched; destroy clears it separately after finishing the Activity.
	 */
	private static void release()
	{
		bStateReady = false;
		appcontrol = null;
		UiTask.owner = null;
		if (midletview != null)
		{
			midletview.pause();
			midletview = null;
		}
		currentDisplayable = null;
		currentCanvas = null;
	}
	
	private static void notifyStatusListeners(boolean isResume)
	{
		// The size is read once before the loop, and null entries are skipped.
		synchronized (statusListeners) {
			int count = statusListeners.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Object obj = statusListeners.get(i);
					if (obj != null) {
						if (isResume) {
							((ApplicationStatusListener)obj).applicationResumed();
						} else {
							((ApplicationStatusListener)obj).applicationPaused();
						}
					}
				}
			}
		}
	}
	
	public static void addApplicationStatusListener(ApplicationStatusListener listener)
	{
		synchronized (statusListeners) {
			statusListeners.addElement(listener);
		}
	}

	public static void removeApplicationStatusListener(ApplicationStatusListener listener) 
	{
		synchronized (statusListeners)
		{
			statusListeners.removeElement(listener);
		}
	}

	private static void initPlugins()
	{
		try {
			// PurchaseRegistry starts only when the app holds the permission decoded from
			// pluginPermission. Any exception is swallowed.
			if (UiTask.hasPermission(SdkUtils.readUtfString(pluginPermission, true))) {
				PurchaseRegistry.start();
			}
		} catch (Exception x) {
		}
	}

	private static void checkAmazonReceiver()
	{
		final String amazonAction = "com.amazon.inapp.purchasing.NOTIFY";
		try {
			String pkg = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			boolean matchReceiver = false;
			Intent intent = new Intent(amazonAction);
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
			// Only a receiver declared in this app's own package counts; receivers of other
			// packages for the same action are ignored.
			for (ResolveInfo receiverInfo : receivers) {
				ActivityInfo activityInfo = receiverInfo.activityInfo;
				if (activityInfo.packageName.equals(pkg)) {
					matchReceiver = true;
				}
			}

			if (matchReceiver) {
				Billing.start();
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	private void loadMidletClass()
	{
		try {
			boolean isValid = false;
			// The size-dependent prefix is applied here. A missing name or an unloadable class
			// goes to the catch below.
			if (AppConfig.midletClassName == null || 
					(UiTask.clazz = Class.forName(classNamePrefix + AppConfig.midletClassName)) == null) {
				throw new RuntimeException(SdkUtils.readUtfString(AppCtrl.loadErrorMessage, true));
			} else {
				Class cur = UiTask.clazz;
				// Walks the superclass chain upward, and the first of Midlet or AppBase found
				// decides the mode. A class reaching neither is rejected.
				while ((cur = cur.getSuperclass()) != null) {
					if (cur.equals(Midlet.class)) {
						UiTask.active = false;
						isValid = true;
						break;
					} else if (cur.equals(AppBase.class)) {
						UiTask.active = true;
						isValid = true;
						break;
					}
				}
			}

			if (!isValid) {
				throw new RuntimeException(SdkUtils.readUtfString(AppCtrl.loadErrorMessage, true) + " 1");
			}
		} catch (Exception x) {
			Log.e("", SdkUtils.readUtfString(AppCtrl.loadErrorMessage, true));
			x.printStackTrace();
			// destroy finishes the Activity and nulls context, which onCreate checks before
			// continuing.
			destroy();
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		try {
			// The config file is read with text mode off; it is switched back on once every key
			// has been read.
			Localizer.setTextMode(false);
			Localizer.loadFile(SdkUtils.readUtfString(configLoadKey, true), null, null, null);
		} catch (Exception x) {
			SdkUtils.reportError(SdkUtils.readUtfString(configErrorMessage, true), true);
			x.printStackTrace();
			destroy();
			return;
		}
		
		try {
			AppConfig.midletClassName = Localizer.get("midlet");
			AppConfig.fullScreen = Localizer.getBoolean("fullscreen", AppConfig.fullScreen);
			AppConfig.keepScreenOn = Localizer.getBoolean("keep_screen_on", AppConfig.keepScreenOn);
			AppConfig.checkSignature = Localizer.getBoolean("check_signature", AppConfig.checkSignature);
			// The per-size lists (base_paths, class_prefixes, orientations) are read only when
			// screen_sizes exists. Each is a comma list in the same order as the sizes.
			String ssizes = Localizer.get("screen_sizes");
			if (ssizes != null) {
				String[] sizesAr = SdkUtils.splitOnChar(ssizes, ',');
				AppConfig.screenSizes = new int[sizesAr.length][];
				// Each entry must match a form like "480x800", with spaces around x allowed and
				// any case. An entry without a match aborts startup through the catch below.
				Pattern p = Pattern.compile("(\\d+)\\s*x\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
				for (int i = 0; i < sizesAr.length; i++) {
					Matcher m = p.matcher(sizesAr[i].trim());
					if (!m.find()) {
						throw new RuntimeException("" + i + ": " + sizesAr[i]);
					}
					AppConfig.screenSizes[i] = new int[] {SdkUtils.parseIntOrDefault(m.group(1), 0),
							SdkUtils.parseIntOrDefault(m.group(2), 0)};
				}

				String sbasePaths = Localizer.get("base_paths");
				if (sbasePaths != null) {
					AppConfig.basePaths = SdkUtils.splitOnChar(sbasePaths, ',');
				}
				String sprefixes = Localizer.get("class_prefixes");
				if (sprefixes != null) {
					AppConfig.classPrefixes = SdkUtils.splitOnChar(sprefixes, ',');
				}
				String sorientation = Localizer.get("orientations");
				if (sorientation != null) {
					String[] orientAr = SdkUtils.splitOnChar(sorientation, ',');
					AppConfig.orientations = new int[orientAr.length];
					for (int i = 0; i < orientAr.length; i++) {
						// Any other word leaves 0 in that slot.
						if ("landscape".equalsIgnoreCase(orientAr[i].trim())) {
							AppConfig.orientations[i] = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						} else if ("portrait".equalsIgnoreCase(orientAr[i].trim())) {
							AppConfig.orientations[i] = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						} else if ("sensor".equalsIgnoreCase(orientAr[i].trim())) {
							AppConfig.orientations[i] = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
						}
					}
				}
			}
		} catch (Exception x) {
			SdkUtils.reportError(SdkUtils.readUtfString(configErrorMessage, true), true);
			x.printStackTrace();
			destroy();
			return;
		}
		
		Localizer.setTextMode(true);
		
		// Window features must be requested before setContentView, which comes later in this
		// method.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context.requestWindowFeature(Window.FEATURE_PROGRESS);
		
		int fullscreen = 0;
		if (AppConfig.fullScreen) {
			fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		if (AppConfig.keepScreenOn) {
			fullscreen |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		if (fullscreen != 0) {
			// Passing the same mask as value and mask sets only the enabled flags and leaves the
			// other window flags alone.
			context.getWindow().setFlags(fullscreen, fullscreen);
		}
		
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		if (AppConfig.screenSizes != null)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The shorter side is passed as width and the longer as height, so the match is the
			// same in either rotation. Example: 800x480 landscape is checked as 480x800.
			int size = findConfigIndex(Math.min(metrics.widthPixels, metrics.heightPixels), 
					Math.max(metrics.widthPixels, metrics.heightPixels));
			if (size >= 0) {
				if (AppConfig.basePaths != null && AppConfig.basePaths.length > 0) {
					try {
						// A list shorter than the size list reuses its last entry. Example: size
						// index 2 with two base paths selects index 1.
						int pathIndex = (size < AppConfig.basePaths.length) ? size : AppConfig.basePaths.length - 1;
						UiTask.basePath = AppConfig.basePaths[pathIndex];
					} catch (Exception e) {
						
					}
				}
				if (AppConfig.classPrefixes != null && AppConfig.classPrefixes.length > 0) {
					try {
						int prefixIndex = (size < AppConfig.classPrefixes.length) ? size : AppConfig.classPrefixes.length - 1;
						classNamePrefix = AppConfig.classPrefixes[prefixIndex];
					} catch (Exception e) {
						
					}
				}
				if (AppConfig.orientations != null && AppConfig.orientations.length > 0) {
					try {
						int orientIndex = (size < AppConfig.orientations.length) ? size : AppConfig.orientations.length - 1;
						UiTask.resultCode = AppConfig.orientations[orientIndex];
						context.setRequestedOrientation(UiTask.resultCode);
					} catch (Exception e) {
		
					}
				}
			}
		}

		loadMidletClass();
		// context is null here if loadMidletClass failed and called destroy, and then the
		// remaining setup is skipped.
		if (UiTask.clazz != null && context != null)
		{
			if (UiTask.active) {
				if (AppConfig.useSurfaceView) {
					midletview = new GameSurfaceView(context);
				} else {
					midletview = new BasicView(context);
				}
				context.setContentView(midletview);
				if (savedInstanceState != null) {
					// These are the bytes onSaveInstanceState stored. run() passes them to the
					// owner's onDataLoaded once it exists.
					UiTask.data = savedInstanceState.getByteArray(SdkUtils.readUtfString(AppCtrl.stateBundleKey, true));
				}
			} else {
				try {
					// Midlet mode: the instance is created on this thread and given onCreate at
					// once. A GameState is stored as owner, and any failure is rethrown.
					UiTask.current = (Midlet) UiTask.clazz.newInstance();
					UiTask.current.onCreate(savedInstanceState);
					UiTask.owner = new GameState();
				} catch (Exception x) {
					x.printStackTrace();
					throw new RuntimeException(x);
				}
			}

			// Runs in both modes after the content view is set, so the extra layout is added on
			// top of it.
			initAddLayout();
			configureSystemProperties();
			initPlugins();
			checkAmazonReceiver();

			Analytics.init();
		}
	}

	public final static synchronized LinearLayout getAddLayout()
	{
		return addLayout;
	}

	public final static GameCanvas getCurrentCanvas()
	{
		return currentCanvas;
	}

	public final static AndroidCanvas getCurrentAndroidCanvas()
	{
		return currentAndroidCanvas;
	}

	public static void initAddLayout()
	{
		// A hidden full-size layout added over the content; other code reaches it through
		// getAddLayout.
		addLayout = new LinearLayout(context);
		addLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		context.addContentView(addLayout, params);
	}

	private static byte[] operatorPropertyKey = {};

	private static byte[] userAgentPropertyKey = {};

	private static byte[] falsePropertyKey = {};

	private static byte[] pluginPermission = {};

	private static byte[] deviceIdPropertyKey = {};

	private static byte[] languagePropertyKey = {};

	/**
	 * Each property is set in its own try, so one failure does not stop the rest. The property
	 * keys come from the byte arrays above.
	 */
	private static void configureSystemProperties()
	{
		try {
			TelephonyManager manager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				System.setProperty(SdkUtils.readUtfString(AppCtrl.operatorPropertyKey, true), manager.getNetworkOperator());
			}
		} catch (Exception x) {}

		try {
			WebView webView = new WebView(context);
			WebSettings settings = webView.getSettings();
			String ua = settings.getUserAgentString();
			if (ua != null) {
				// keep only the first token of the user agent
				int index = ua.indexOf(' ');
				// Only a space at index 2 or later cuts the string. Example: "Mozilla/5.0
				// (Linux...)" becomes "Mozilla/5.0".
				if (index > 1) {
					ua = ua.substring(0, index);
				}
				
				System.setProperty(SdkUtils.readUtfString(AppCtrl.userAgentPropertyKey, true), ua);
			}
		} catch (Exception ex) {}

		try {
			System.setProperty(SdkUtils.readUtfString(AppCtrl.falsePropertyKey, true), "false");
		} catch (Exception x) {}

		try {
			System.setProperty(SdkUtils.readUtfString(AppCtrl.deviceIdPropertyKey, true), UiTask.getDeviceId2());
		} catch (Exception x) {}

		try {
			Locale locale = Locale.getDefault();
			String lang = locale.getLanguage();
			System.setProperty(SdkUtils.readUtfString(AppCtrl.languagePropertyKey, true), lang);
		} catch (Exception x) {}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 113 belongs to a pending getActivityResult call, and a non-OK result gives
		// it null. Other results, or 113 while nothing waits, go to the Midlet in that mode.
		if (waitingForActivityResult && requestCode == 113) {
			if (resultCode == Activity.RESULT_OK) {
				activityResultIntent = data;
			} else {
				activityResultIntent = null;
			}
			waitingForActivityResult = false;
		} else {
			if (!UiTask.active && UiTask.current != null) {
				UiTask.current.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	private static final Object activityResultLock = new Object();
	/**
	 * Volatile, so the polling thread sees the values that onActivityResult writes on the UI
	 * thread.
	 */
	private static volatile Intent activityResultIntent = null;
	private static volatile boolean waitingForActivityResult = false;

	// Blocks the calling thread until onActivityResult delivers the result.
	public static Intent getActivityResult(Intent intent)
	{
		Intent result = null;
		// The lock lets only one request wait at a time. The loop polls every 50 ms until
		// onActivityResult clears the flag, so this must not run on the thread that delivers that
		// callback.
		synchronized (activityResultLock) {
			try {
				activityResultIntent = null;
				waitingForActivityResult = true;
				context.startActivityForResult(intent, 113);
				while (waitingForActivityResult) {
					SystemClock.sleep(50);
				}
				result = activityResultIntent;
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return result;
	}

	public void onStart()
	{
		// The first call only starts the worker and returns without notifying listeners, because
		// run() posts event 1 itself. Later calls post event 1 only once the owner exists.
		if (UiTask.active) {
			if (appThread == null) {
				appThread = new Thread(this);
				appThread.setPriority(Thread.MAX_PRIORITY);
				appThread.start();
				return;
			}

			if (!bStateReady || UiTask.owner == null) {
				return;
			}
			EventDispatcher.postEvent(1);
			bStatePause = false;
		} else {
			if (UiTask.current != null) {
				UiTask.current.onStart();
			}
		}
		notifyStatusListeners(true);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		try {
			if (!UiTask.active && UiTask.current != null) {
				UiTask.current.onRestoreInstanceState(savedInstanceState);
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public void onStop()
	{
		if (UiTask.active) {
			// In the AppBase mode stop reuses onPause, and onResume likewise reuses onStart.
			onPause();
		} else {
			if (UiTask.current != null) {
				UiTask.current.onStop();
			}
		}
	}

	public void onResume()
	{
		if (UiTask.active) {
			onStart();
		} else {
			if (UiTask.current != null) {
				UiTask.current.onResume();
			}
		}
	}

	public void onPause()
	{
		if (UiTask.active) {
			// Like onStart, this posts nothing before run() is ready, so event 2 never arrives
			// before the first event 1.
			if (bStateReady && UiTask.owner != null) {
				EventDispatcher.postEvent(2);
				bStatePause = true;
				notifyStatusListeners(false);
			}
		} else {
			if (UiTask.current != null) {
				UiTask.current.onPause();
			}
		}
	}

	public void onSaveInstanceState(Bundle outState)
	{
		try {
			if (UiTask.active) {
				if (UiTask.owner != null) {
					// The owner writes its state through onEvent into a DataWriter. Only non-empty
					// output is stored, under the key onCreate reads back.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataWriter dos = new DataWriter(bos);
					UiTask.owner.onEvent(dos);
					SdkUtils.closeOutputStream(dos);
					byte[] data = bos.toByteArray();
					if (data != null && data.length > 0) {
						outState.putByteArray(SdkUtils.readUtfString(AppCtrl.stateBundleKey, true), data);
					}
				}
			} else {
				if(UiTask.current != null) {
					UiTask.current.onSaveInstanceState(outState);
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public void onDestroy()
	{
		// The AppBase mode ends the whole process with System.exit from finally, even if a
		// shutdown step throws.
		if (UiTask.active) {
			try {
				bStateReady = false;
				if (UiTask.owner != null) {
					EventDispatcher.shutdown(true);
				}
				PurchaseRegistry.stop();
				Analytics.stop();
				release();
			}
			finally {
				System.exit(0);
			}
		} else {
			if (UiTask.current != null)
			{
				UiTask.current.onDestroy();
				PurchaseRegistry.stop();
				Analytics.stop();
			}
		}
	}

	@Override
	public void run()
	{
		// Polls every 200 ms until the view reports ready, so the owner is never built before the
		// view can draw.
		SystemClock.sleep(100);
		while (!midletview.isReady()) {
			SystemClock.sleep(200);
		}

		SdkUtils.collectGarbage();
		synchronized (this) {
			if (UiTask.owner == null)
			{
				AppBase owner = null;
				try {
					// Config.currentApp and SdkContext.owner are set before the null check. If
					// instantiation fails the method returns without setting bStateReady, so later
					// lifecycle events are never posted.
					owner = (AppBase) UiTask.clazz.newInstance();
					Config.currentApp = SdkContext.owner = owner;
					if (owner == null)
						throw new Exception(SdkUtils.readUtfString(new byte[] {}, true) + 
								classNamePrefix + AppConfig.midletClassName);
				} catch (Exception x) {
					Log.e("", "");
					x.printStackTrace();
					return;
				}

				try {
					// A failure while loading the saved bytes is only printed, and the owner is
					// still kept.
					if (UiTask.data != null && UiTask.data.length > 0) {
						DataReader dis = new DataReader(new ByteArrayInputStream(UiTask.data));
						owner.onDataLoaded(dis);
					}
				} catch (Exception x) {
					x.printStackTrace();
				}

				UiTask.owner = owner;
			}

			EventDispatcher.postEvent(1);
			bStateReady = true;
		}
	}

	public void destroy()
	{
		release();
		// The Activity is finished with RESULT_OK before context is cleared, because finish needs
		// it.
		context.setResult(Activity.RESULT_OK);
		context.finish();
		context = null;
	}
	
	private static Guard equalsGuard = null;

	@Override
	public final boolean equals(Object other)
	{
		boolean result;
		try {
			// Delegates to the Guard made in the constructor, and any exception counts as not
			// equal.
			result = (equalsGuard.equals(other));
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
