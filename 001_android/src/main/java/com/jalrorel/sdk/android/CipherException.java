package com.jalrorel.sdk.android;

public class CipherException extends Exception {
}
