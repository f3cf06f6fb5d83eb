package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Application settings kept by the library (game files: ii). The library creates
 * the subclass given to LicenseCache.start, loads and saves it, and hands it
 * server messages and store results.
 */
public abstract class Initializer {

	/** store plugin selling the items */
	private static PurchaseHandler store = null;

	/** loads the saved state of dataSize bytes */
	protected abstract void a(DataReader in, int dataSize) throws IOException;

	protected abstract void a(Initializer source);

	protected abstract void a(DataWriter out) throws IOException;

	/** server message: title, text, two action values and a url */
	protected abstract void a(String title, String text, String actionA, String actionB, String url);

	/** store result for an item: 0 owned, 2 not owned, else failed */
	protected abstract void b(int item, int result, int error);

	/** whether the application sells the item */
	protected abstract boolean c(int item);

	/** called once the instance is the current one */
	protected void h() {
	}

	static String recordName() {
		return LicenseCache.getStorePath() + "set";
	}

	/** reads the saved state; false if none is saved */
	final boolean load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName(), false);
			byte[] data;
			try {
				data = rs.getRecord(1);
			} finally {
				SdkUtils.closeRecordStore(rs);
			}
			DataReader in = new DataReader(new java.io.ByteArrayInputStream(data));
			a(in, data.length);
			SdkUtils.closeReader(in);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void save() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataWriter out = new DataWriter(bos);
			a(out);
			SdkUtils.closeWriter(out);
			SdkUtils.writeRecord(recordName(), bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** links given by the server; none without one */
	public String getDiscussUrl() {
		return null;
	}

	public String getMoreGamesUrl() {
		return null;
	}

	/** the support page, from the config's SUPPORT_URL */
	public String getSupportUrl() {
		return Localizer.get("SUPPORT_URL");
	}

	public String getSocialUrl(int network) {
		return null;
	}

	private static synchronized PurchaseHandler getStore() {
		if (store == null) {
			store = new PurchaseHandler();
			store.initialize();
		}
		return store;
	}

	/** the item is sold by the application and offered by the store */
	public static boolean isAdEnabled(int item) {
		Initializer owner = KeyBlocker.getOwner();
		return owner != null && owner.c(item) && getStore().handleKey(item);
	}

	/** starts the purchase of the item; the result comes back through onPurchaseResult */
	public void applySetting(final int item) {
		new Thread() {
			public void run() {
				if (!getStore().checkPurchase(item, null)) {
					b(item, 3, -1);
				}
			}
		}.start();
	}

	static void onPurchaseResult(int state, int item, int x, int provider, int error) {
		Initializer owner = KeyBlocker.getOwner();
		if (owner != null) {
			owner.b(item, state, error);
		}
	}
}
