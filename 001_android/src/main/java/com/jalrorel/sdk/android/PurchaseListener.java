package com.jalrorel.sdk.android;

public interface PurchaseListener {
	boolean onPurchase(int state, String productId, String orderId, long purchaseTime, String developerPayload);
}
