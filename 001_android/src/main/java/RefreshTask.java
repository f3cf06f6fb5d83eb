/**
 * Turns the ad dialog's skip button back on and redraws it, reaching the dialog through its
 * UiTimerTask owner's dialogTask. It acts only while the dialog is still open and built, and
 * prints any exception instead of throwing it.
 */
class RefreshTask implements Runnable {
        final UiTimerTask owner;

        RefreshTask(UiTimerTask owner) {
            this.owner = owner;
        }

        public void run() {
            try {
                if (this.owner.dialogTask.owner.dialogOpen && this.owner.dialogTask.owner.dialog != null && this.owner.dialogTask.owner.skipButton != null) {
                    this.owner.dialogTask.owner.skipButton.setEnabled(true);
                    this.owner.dialogTask.owner.skipButton.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
