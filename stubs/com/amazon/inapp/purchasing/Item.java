// Stand-in for Amazon In-App Purchasing SDK v1 (outside service, not available): a catalogue item.
// The stand-in store sells nothing, so it never makes one.
package com.amazon.inapp.purchasing;

public final class Item {

    private String smallIconUrl;
    private String title;
    private String description;
    private String price;

    private Item() {
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
