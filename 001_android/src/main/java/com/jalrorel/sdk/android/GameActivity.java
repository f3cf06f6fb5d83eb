package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

/** Launcher activity: hosts the MIDlet through AppCtrl, which sets the content view itself. */
public class GameActivity extends Activity {

	/** dialog shown by the host, cancelled by DialogCancelListener */
	static Dialog activeDialog = null;
	private static boolean dialogVisible = false;

	private AppCtrl app;

	static void setDialogVisible(boolean visible) {
		dialogVisible = visible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = new AppCtrl(this);
		app.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		app.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.onResume();
	}

	@Override
	protected void onPause() {
		app.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		app.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		app.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		app.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		app.onActivityResult(requestCode, resultCode, data);
	}
}
