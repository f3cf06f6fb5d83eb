// Stand-in for Amazon In-App Purchasing SDK v1 (outside service, not available): a purchase receipt.
// The stand-in store sells nothing, so it never makes one.
package com.amazon.inapp.purchasing;

public final class Receipt {

    private String sku;
    private String purchaseToken;
    private String itemType;

    private Receipt() {
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getItemType() {
        return itemType;
    }
}
