import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for the dialog of dialogTask; onKey never lets a key through.
 */
class KeyBlocker implements DialogInterface.OnKeyListener {

	final AdDialogTask dialogTask;

	KeyBlocker(AdDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	// Consumes every key so the dialog ignores key input.
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
