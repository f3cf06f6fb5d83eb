// Stand-in for Amazon In-App Purchasing SDK v1 (outside service, not available).
// A store with one local customer and nothing for sale: user id requests succeed, every requested
// sku is unavailable, every purchase fails and purchase updates hold no receipts, so nothing is ever paid.
// Answers are posted to the main looper, where the real SDK delivers them.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public final class PurchasingManager {

    static final String USER_ID = "local-customer";

    private static BasePurchasingObserver observer;
    private static int lastRequest;

    public static void registerObserver(BasePurchasingObserver o) {
        observer = o;
    }

    public static String initiateGetUserIdRequest() {
        final String id = nextId();
        deliver(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return id;
    }

    public static String initiateItemDataRequest(final Set skus) {
        final String id = nextId();
        deliver(new Runnable() {
            public void run() {
                observer.onItemDataResponse(new ItemDataResponse(id, skus.isEmpty()
                        ? ItemDataResponse.ItemDataRequestStatus.FAILED
                        : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, new HashMap<String, Item>()));
            }
        });
        return id;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String id = nextId();
        deliver(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(id, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED));
            }
        });
        return id;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String id = nextId();
        deliver(new Runnable() {
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet(), Collections.<String>emptySet(), Offset.BEGINNING, false));
            }
        });
        return id;
    }

    private static synchronized String nextId() {
        return String.valueOf(++lastRequest);
    }

    private static void deliver(Runnable answer) {
        if (observer != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
