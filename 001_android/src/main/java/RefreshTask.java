class RefreshTask implements Runnable {
        final UiTimerTask owner;

        RefreshTask(UiTimerTask owner) {
            this.owner = owner;
        }

        public void run() {
            try {
                if (this.owner.owner.owner.dialogOpen && this.owner.owner.owner.dialog != null && this.owner.owner.owner.skipButton != null) {
                    this.owner.owner.owner.skipButton.setEnabled(true);
                    this.owner.owner.owner.skipButton.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
