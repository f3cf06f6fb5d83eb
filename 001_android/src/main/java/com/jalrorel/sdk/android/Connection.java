package com.jalrorel.sdk.android;

/** An open connection made by ConnectionFactory. */
public interface Connection {
}
