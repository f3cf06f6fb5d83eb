package com.jalrorel.sdk.android;

/** Registry of the application settings (Initializer) and of the online services. */
final class KeyBlocker {

	private static Class ownerClass = null;
	private static Initializer owner = null;

	/** registers the settings class and loads the saved instance, if one is saved */
	static void setOwner(Class c) {
		ownerClass = c;
		owner = null;
		open(true);
	}

	/** creates the settings instance; with savedOnly, only from a saved record */
	static void open(boolean savedOnly) {
		try {
			Initializer i = (Initializer) ownerClass.newInstance();
			boolean saved = i.load();
			if (saved || !savedOnly) {
				owner = i;
				i.h();
				if (!saved) {
					i.save();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Initializer getOwner() {
		return owner;
	}

	static void clear() {
		owner = null;
		ownerClass = null;
	}

	/** online account session: none without a server */
	static SessionClient getSession() {
		return null;
	}

	static Cache getCache() {
		return null;
	}

	static void process() {
	}
}
