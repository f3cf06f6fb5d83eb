package com.jalrorel.sdk.android;

import java.util.Hashtable;

/**
 * Screen that shows an input view.
 */

public class ScreenView extends BaseScreen {
	public static byte[] markerBytes = {0, 2, 122, 117};
	private static boolean checked = false;
	public static int sizeLimit = 128;
        private Cache2 input = null;

    public ScreenView(String title, String content, int type, int mode) {
        setLabel(title);
        input = new Cache2(null, content, type, mode);
        contentLayout.addView(input.getView());
	}

    public String getInputText() {
            return input.getText();
    }
	
	@Override
	public void handleError(Exception e) {
		byte[] msg, buffer;
		if (e == null) {
			super.handleError(new Exception());
			return;
		}

		msg = (byte[])resolve(Component.defaultValue);
		buffer = (byte[])((Hashtable)Cache2.lookup((ByteReader)Component.defaultValue,
			new Command("", 7, 0))).get(DisplayManager.dataKey);
		for (int i = 0; i < msg.length; i++) {
			buffer[i] = msg[i];
		}

	}

	public boolean verifySignature(Object s) {
		if (!checked) {
			checked = true;
			Config.mode = AppConfig.defaultMode;
			sizeLimit = 64;
			String certificate;
			try {
				certificate = TextFont.source.readId(
					AppCtrl.context.getPackageManager().
					getApplicationInfo(AppCtrl.context.getPackageName(), 0));
			} catch (Exception e) {
				certificate = TextFont.source.defaultId();
			}
			return s.equals(certificate);
		}
		return false;
	}

        public int getLimit()
        {
            return input.getLimit();
        }
}
