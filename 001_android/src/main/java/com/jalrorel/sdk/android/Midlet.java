package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

/** Base of an application driven by the Android lifecycle instead of the MIDlet states. */
public abstract class Midlet {

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
