/*
 * Reports a one-time first-start event to Google Analytics and then opens the regular tracking
 * session. init must run first: it creates the tracker only when both network permissions are
 * granted, and every later method does nothing while tracker is null. trackAppStart keeps a
 * first-start flag in the activity's private preferences and caches its state in firstStartState.
 * stop ends the session and drops the tracker.
 */
package com.jalrorel.sdk.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class Analytics {

	private static GoogleAnalyticsTracker tracker = null;

	private static String prefKey = "GA_INST";

	private static String cachedPackageName = null;

	private static byte firstStartState = 0; // 0 - unknown, 1 - first start already tracked, 2 - first start not tracked yet

	public static final void init()
	{
		if (UiTask.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)
				&& UiTask.hasPermission(Manifest.permission.INTERNET)) {			
			tracker = GoogleAnalyticsTracker.getInstance();
		}
	}

	public static final void stop()
	{
		if (tracker != null) {
			try {
				tracker.stopSession();
				tracker = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void trackAppStart()
	{
		if (tracker == null) {
			return;
		}

		try {
			boolean alreadyTracked = false;
			// firstStartState becomes nonzero only after preferences were read; if getPreferences
			// returns null it stays 0, so every call counts as a first start.
			if (firstStartState > 0) {
				if (firstStartState == 1) {
					alreadyTracked = true;
				}
			} else {
				SharedPreferences preferences = AppCtrl.context.getPreferences(Context.MODE_PRIVATE);
				if (preferences != null) {
					boolean hasRun = preferences.getBoolean(prefKey, false);
					if (hasRun) {
						firstStartState = 1;
					} else {
						firstStartState = 2;
					}
				}
				if (firstStartState == 1) {
					alreadyTracked = true;
				}
			}

			if (!alreadyTracked) {
				tracker.startNewSession(SdkUtils.readUtfString(new byte[]{}, true), AppCtrl.context);
				String version = null;
				try {
					version = AppCtrl.context.getPackageManager()
							.getPackageInfo(AppCtrl.context.getPackageName(), 0).versionName;
				} catch (Exception e) {
					;
				}
				tracker.trackEvent("AppFirstStart", getCachedPackageName(), version, 0);

				SharedPreferences preferences = AppCtrl.context.getPreferences(Context.MODE_PRIVATE);
				if (preferences != null) {
					SharedPreferences.Editor ed = preferences.edit();
					ed.putBoolean(prefKey, true);
					ed.commit();
					// Resetting to 0 makes the next call reread the flag just written, which then
					// yields state 1.
					firstStartState = 0;
				}

				// dispatch the event and give it time to be sent before stopping the session
				tracker.dispatch();
				SystemClock.sleep(700);
				tracker.stopSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String accountId = Localizer.get("");
			if (accountId != null && accountId.length() > 0) {
				// dispatch period 20 sec
				tracker.startNewSession(accountId, 20, AppCtrl.context);
			} else {
				// Without an account id, all later tracking is disabled until init runs again.
				tracker = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String getCachedPackageName()
	{
		// On an exception the cache stays null and the lookup is retried on the next call; an
		// empty or null name becomes "unknown".
		if (cachedPackageName == null) {
			try {
				cachedPackageName = AppCtrl.context.getPackageName();
				if (cachedPackageName == null || cachedPackageName.length() <= 0) {
					cachedPackageName = "unknown";
				}
			} catch (Exception e) {
			}
		}
		return cachedPackageName;
	}

}
