package com.jalrorel.sdk.android;

public abstract class LicenseBase {
}
