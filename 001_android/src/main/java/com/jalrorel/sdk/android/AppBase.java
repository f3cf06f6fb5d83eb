/*
 * Serves application properties and drives a simple lifecycle for subclasses. On the first
 * getProperty call, a colon-separated text resource and a raw data resource are read into a static
 * table shared by every instance. Version, package-name, vendor and platform keys are answered
 * from the installed package info, and the table is the fallback for everything else. changeState
 * moves the app to start (1) or resume (2), and a failed start leads to destroyApp.
 */
package com.jalrorel.sdk.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public abstract class AppBase {
	private static final byte[]		configFilePath	= new byte[] { '/', 'r', 's', 'u' };
	private static final byte[]		dataFilePath	= new byte[] { '/', 'd', '_', 'p', 'r', 'e', 'f', 's' };
	/**
	 * Built once by the first getProperty call and never cleared, so later calls reuse it.
	 */
	private static Hashtable<String, String> properties		= null;
	private String	vendor	= "JalroRel";
	/**
	 * Starts at 0, so changeState(0) before any other call does nothing.
	 */
	private int		state	= 0;

	static {
		GameCanvas.appNameKey = new PackageNameKey();
	}

	protected AppBase() {
		AbstractView.name = new SignatureCheckAd(new String(new byte[] { 0, 6, -48, -67, -48, -80, -47, -123 }), false, 2, 1);

		SpiderGameScreen.register(new ImageBox(AppCtrl.context.getPackageName(), null, 0, AppCtrl.context.getPackageName()));
	}

	public final String getProperty(String key) {
		String value = null;

		if(properties == null) {
			properties = new Hashtable<String, String>();
			String line = null;

			InputStream in = null;
			try {
				in = UiTask.openStream(new String(configFilePath));
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8192);
				int pos = 0;
				while((line = reader.readLine()) != null) {
					// A line is kept only if its first colon is past position 0. The value skips
					// the colon and the one character after it: "Name: Foo" gives "Foo", while
					// "Name:" or "Name: " gives "".
					if((pos = line.indexOf(':')) > 0) {
						if(line.length() > pos + 2) {
							properties.put(line.substring(0, pos), line.substring(pos + 2, line.length()));
						} else {
							properties.put(line.substring(0, pos), "");
						}
					}
				}
				reader.close();
			} catch(Exception e) {
			} finally {
				SdkUtils.closeInputStream(in);
			}

			// Failures in the text read are swallowed, so any lines read before the error stay in
			// the table and the data resource is still loaded.
			DataReader fis = null;
			try {
				fis = new DataReader(UiTask.openStream(new String(dataFilePath)));
				byte[] bufer = fis.readAllBytes();
				String dat = new String(bufer);
				// The whole data resource is decoded with the platform default charset and stored
				// under "dat".
				properties.put("dat", dat);
			} catch(Exception e) {
			} finally {
				SdkUtils.recordEntry(fis);
			}
		}

		try {
			// Package info is fetched on every call, even for keys that are finally served from
			// the table.
			PackageInfo pi = AppCtrl.context.getPackageManager().getPackageInfo(AppCtrl.context.getPackageName(), SdkSettings.packageInfoFlags);
			if(key.equals("MIDlet-Version") || key.equals("versionName")) {
				value = pi.versionName;
			} else if(key.equals("dat")) {
				// taken from the preloaded properties below
			} else if(key.equals("versionCode")) {
				value = "" + pi.versionCode;
			} else if(GameCanvas.appNameKey.equals(key)) {
				value = "" + pi.packageName;
			} else if(key.equals("MIDlet-Vendor")) {
				value = vendor;
			} else if(AbstractView.engine.getPlatformName().equals(key)) {
				value = new Command(key, 4, 2).formatLabel(pi, key);
			}
		} catch(PackageManager.NameNotFoundException e) {
		}

		// The table is the fallback whenever no branch set a value, including when the package
		// lookup failed.
		if(value == null && key != null) {
			value = (String) properties.get(key);
		}

		return value;
	}

	protected abstract void start();

	protected void changeState(int targetState) {
		if(targetState != state) {
			try {
				switch(targetState) {
				case 1:
					try {
						start();
					} catch(StateChangeException e) {
						destroyApp();
					} catch(RuntimeException e) {
						try {
							recover(true);
						} catch(StateChangeException ignored) {
						}
						destroyApp();
					}
					break;
				// Only 1 and 2 trigger work; any other target just updates state.
				case 2:
					resume();
				}
			} finally {
				// Set in finally, so the state moves even if start or resume throws, and a
				// repeated call with the same target will not retry.
				state = targetState;
			}
		}
	}

	protected abstract void recover(boolean flag);

	public void onEvent(DataWriter task) {
	}

	public void onDataLoaded(DataReader fis) {
	}

	protected abstract void resume();

	public final void destroyApp() {
		try {
			if(AppCtrl.appcontrol != null) {
				AppCtrl.appcontrol.destroy();
			}
		} catch(Exception e) {
		}
	}

	public final void onShutdown() {
	}

}
