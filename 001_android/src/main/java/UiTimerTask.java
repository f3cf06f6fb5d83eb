/*
 * Timer task that, on each run, posts a RefreshTask wrapping itself onto the context's UI thread.
 */
import com.jalrorel.sdk.android.AppCtrl;

import java.util.TimerTask;

class UiTimerTask extends TimerTask {

	final AdDialogTask dialogTask;

	UiTimerTask(AdDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void run() {
		AppCtrl.context.runOnUiThread(new RefreshTask(this));
	}
}
