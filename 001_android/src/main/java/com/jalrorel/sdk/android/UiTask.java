/*
 * Runs a numbered UI action, where 0 shows a dialog, 1 dismisses it and 2 shows a toast, posted to
 * the Android UI thread or to a new thread. The shown dialog is kept in a static field so a later
 * dialog or dismiss can reach it, and action returns to -1 when run ends, which callers can poll
 * as a done flag. Static helpers read the device id, check a permission, build an EXIF orientation
 * matrix, map null strings to and from a stored marker for StoredRecord streams, and open
 * resources or assets under basePath before the plain path.
 */
package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.Toast;

import java.io.InputStream;

/** UI thread task runner and global helpers:
 *  - dialogs and toasts
 *  - device id, permission checks and resource access
 */
public final class UiTask implements Runnable {

	public static boolean active = false;
	public static Class clazz = null;
	public static Midlet current = null;
	public static AppBase owner = null;
	public static byte[] data = null;
	public static int resultCode = -1;
	/**
	 * One options object shared by every decode that uses it, set once by the static block when
	 * the class loads.
	 */
	private final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
		decodeOptions.inPurgeable = true;
		decodeOptions.inDensity = 0;
		decodeOptions.inPreferredConfig = null;
		decodeOptions.inTargetDensity = 0;
	}
	private final static DialogListener dialogKeyListener = new DialogListener();
	/** dialog currently shown */
	static Dialog dialog = null;
	static boolean pending = false;
	private final static byte[] emptyBytes = new byte[] {};
	private final static byte[] unusedEmptyBytes = new byte[] {};

	/** prefix tried first when opening resources */
	public static String basePath = "";
	private static TextFont resourceLoader = null;

	private int action = -1;
	private Object payload = null;
	private UiTask(final int action, final Object payload) {
		this.action = action;
		this.payload = payload;
	}

	/**
	 * runs the action on the UI thread or on a new thread
	 **/
	private static final UiTask startTask(final int action, final Object payload, final boolean useUiThread) {
		// The task is returned at once without waiting; Thread.yield only gives the new work a
		// chance to start.
		UiTask uiTask = new UiTask(action, payload);
		if (useUiThread)
			AppCtrl.context.runOnUiThread(uiTask);
        else {
    		Thread thread = new Thread(uiTask);
    		thread.start();
        }
        Thread.yield();
		return uiTask;
	}

	/**
	 * get phone's device ID (IMEI), null on failure
	 */
	public static final String getDeviceId2() {
		try {
			// Any exception from the lookup, such as a missing permission, gives null.
			final TelephonyManager tm = (TelephonyManager) AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static final void applyExifOrientation(final Matrix m, final int orientation, final int px, final int py) {
		// reset makes the matrix identity first, so orientation 0 leaves it unchanged.
		m.reset();
		if (orientation == 0)
			return;
	    // Mirroring is pre-applied and rotation post-applied, both about px, py; orientation 7
	    // thus mirrors horizontally and then rotates 90 degrees.
	    switch (orientation) {
	    case 2: // horizon, mirror
	    case 7: // horizon, rot 90
	    case 1: // horizon, rot 180
	    case 4: // horizon, rot 270
	    	m.preScale(-1, 1, px, py);
	    	break;
	    }

	    switch (orientation) {
	    case 5:
	    case 7:
	    	m.postRotate(90, px, py);
	    	break;
	    case 3:
	    case 1:
	    	m.postRotate(180, px, py);
	    	break;
	    case 6:
	    case 4:
	    	m.postRotate(270, px, py);
	    	break;
	    }
	}

	/**
	 * show information message
	 */
    public static final void showToast(final String msg, final boolean isLong) {
		// Payload is the message and the toast duration, read back in the same order by case 2 of
		// run.
		startTask(2, new Object[] { msg, new Integer(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT) }, true);
	}

	/**
	 * check required permission
	 */
	public static final boolean hasPermission(final String name) {
		boolean result = false;
		// Any failure while querying the package manager reports the permission as not granted.
		try {
			result = AppCtrl.context.getPackageManager().checkPermission(name, AppCtrl.context.getPackageName())
			== PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) { }
		return result;
	}

	public static final String readEmptyString() {
		return SdkUtils.readUtfString(emptyBytes, true);
	}

	/** stored marker back to null */
	public static final String nullIfSentinel(final String s) {
		// The marker lets writeUTF, which cannot take null, store absent fields; a real string
		// equal to the marker also reads back as null.
		return "_nullUTFnull_".equals(s) ? null : s;
	}

	/** null to a marker that can be stored */
	public static final String toSentinel(final String s) {
		return (s == null) ? "_nullUTFnull_" : s;
	}

	//paths & storages
	/**
	 * open text/binary resource, trying the base path first
	 */
	public static InputStream openStream(String path) {
		// path must be non-empty because its first character is read; one leading slash is
		// stripped, so with basePath "res/", "/a.png" tries "res/a.png" then "a.png".
		if (path.charAt(0) == '/')
			path = path.substring(1);
		final String[] paths = basePath.length() == 0 ? new String[] { path } : new String[] { basePath + path, path };
		// Fetched once and reused for the isResource check passed to openResource.
		if (resourceLoader == null) {
			//init
			resourceLoader = TextFont.getDefaultFont();
		}
		//read
		InputStream stream = null;
		// A candidate that throws or yields null is skipped; null comes back when none opens.
		for (int i = 0; i < paths.length; ++i) {
			try {
				final boolean isResource = resourceLoader.matchesMidletName(paths[i], null);
				stream = AndroidCanvas.openResource(paths[i], isResource);

				// return data on success
				if (stream != null) {
					break;
				}
			} catch (final Exception ignored) { }
		}
		return stream;
	}

	/**
	 * open raw asset descriptor, trying the base path first
	 */
	public static AssetFileDescriptor openAssetFd(String path) {
		//Prep
		if (path.charAt(0) == '/')
			path = path.substring(1);
		// Same candidate order as openStream; openFd throws for a missing asset, which moves on to
		// the next path.
		final String[] paths = (basePath.length() == 0)
				? new String[] { path }
				: new String[] { basePath + path, path };

		AssetFileDescriptor result = null;
		//Scan
		for (int i = 0; i < paths.length; ++i) {
			try {
				result = AppCtrl.context.getAssets().openFd(paths[i]);
				if (result != null)
					break;
			} catch (Exception e) {
			}
		}
		return result;
	}

	/** runs the action: 0 shows a dialog, 1 dismisses it, 2 shows a toast */
	@Override
	public final void run() {
		// Resetting action in finally marks the task done even when an action throws.
		try {
			switch (action) {
			case 0:
				try {
					String title, message, positiveLabel, negativeLabel;
					//Dismiss previous
					if (dialog != null) {
			            // The old dialog is dismissed inline on this thread; the dismiss task's
			            // finally resets its action, so the wait loop ends at once.
			            UiTask uiTask = new UiTask(1, null);
						uiTask.run();
		    			while (uiTask.action != -1)
		    				SystemClock.sleep(30L);
					}
					//Prep
					String[] arr = (String[]) payload;
					// Payload holds title, message, positive label and negative label in that
					// order; each null entry is left out of the dialog.
					title = arr[0];
					message = arr[1];
					positiveLabel = arr[2];
					negativeLabel = arr[3];
					final AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);
					builder.setOnKeyListener(dialogKeyListener);
					if (title != null) {
						builder.setTitle(title);
					}
					if (message != null) {
						builder.setMessage(Html.fromHtml(message));
					}
					if (positiveLabel != null) {
						builder.setPositiveButton(positiveLabel, dialogKeyListener);
					}
					if (negativeLabel != null) {
						builder.setNegativeButton(negativeLabel, dialogKeyListener);
					}
					Dialog dialog = builder.create();
					//Show
					dialog.setCancelable(false);
					dialog.show();
					// The local dialog shadows the static field, hence the class-qualified store.
					UiTask.dialog = dialog;
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;

			case 1:
				try {
					// With no dialog shown, dismiss throws and the catch prints it; the 50 ms
					// sleep runs before the field is cleared.
					dialog.dismiss();
					SystemClock.sleep(50L);
					dialog = null;
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;

			case 2:
				//Info toast
				final Object[] infoArray = (Object[]) payload;
				Toast.makeText(
					AppCtrl.context,
					(String) infoArray[0],
					((Integer) infoArray[1]).intValue()
				)
				.show();
				break;
			}
		} finally {
			//Done
			action = -1;
		}
	}
}
