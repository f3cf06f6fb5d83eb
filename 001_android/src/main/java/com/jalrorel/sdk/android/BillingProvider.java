package com.jalrorel.sdk.android;

public interface BillingProvider {
	int queryStatus(String sku, String devPayload);

	void release();
}
