package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.SmsManager;

import java.util.ArrayList;

final class SmsSender extends BroadcastReceiver {

	private static String intentAction = new String(new byte[]
		{83, 77, 83, 95, 83, 69, 78, 84});
	// 0 while sending, 1 once every part is sent, 2 on failure
	private volatile int status = 0;
	private volatile int pendingParts = 0;

	static boolean sendSms(String number, String content) {
		synchronized(SmsGate.lock) {
			boolean result;

			SmsSender receiver = new SmsSender();
			try {
				AppCtrl.context.registerReceiver(receiver, new IntentFilter(SmsSender.intentAction));
				PendingIntent sentIntent = PendingIntent.getBroadcast(AppCtrl.context, 0,
					new Intent(SmsSender.intentAction), 0);
				SmsManager smsManager = SmsManager.getDefault();
				ArrayList<String> parts = smsManager.divideMessage(content);
				receiver.pendingParts = parts.size();
				ArrayList<PendingIntent> bindings = new ArrayList<PendingIntent>();
				for (int i = 0; i < receiver.pendingParts; i++) {
					bindings.add(sentIntent);
				}

				smsManager.sendMultipartTextMessage(number, null, parts, bindings, null);

				// wait until SMS is sent
				while (receiver.status == 0) {
					SystemClock.sleep(40);
				}

				AppCtrl.context.unregisterReceiver(receiver);
				result = receiver.status == 1;
			} catch (Exception e) {
				try {
					AppCtrl.context.unregisterReceiver(receiver);
				} catch (Exception ignored) {
				}
				result = false;
			}

			return result;
		}
	}

	@Override
	public final void onReceive(Context c, Intent intent) {
		synchronized(this) {
			if (getResultCode() == Activity.RESULT_OK) {
				--pendingParts;

				if (pendingParts <= 0) {
					status = 1;
				}
			} else {
				status = 2;
			}
		}
	}
}
