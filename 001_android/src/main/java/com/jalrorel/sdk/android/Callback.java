package com.jalrorel.sdk.android;

/** Kind of an alert (J2ME AlertType). */
public class Callback {
}
