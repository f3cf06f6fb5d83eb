/*
 * Closes the ad dialog when its skip button is clicked, and clears dialogOpen so the thread
 * waiting in AdBanner.showAndWait can go on.
 */
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final AdBanner owner;

    DismissClickListener(AdBanner owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (v == owner.skipButton) {
            owner.dialog.dismiss();
            owner.dialogOpen = false;
            owner.dialog = null;
        }
    }
}
