package com.jalrorel.sdk.android;

final class Constants
{
	// the billing service answers this request id when it keeps no request
	static final long DEFAULT_REQUEST_ID = -1L;
}
