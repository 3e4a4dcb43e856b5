package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test code only: makes the billing stand-in own a purchase, as a paid flow would, and empties
 * what it owns again.
 */
public final class OwnedPurchases {

    private OwnedPurchases() {
    }

    /** A purchase as the store would hand it over, not owned. */
    public static Purchase purchase(String productId, String purchaseToken) throws JSONException {
        return new Purchase(new JSONObject().put("orderId", "order-" + purchaseToken)
                .put("packageName", "test.app").put("productId", productId)
                .put("purchaseTime", 1700000000000L).put("purchaseState", 1)
                .put("purchaseToken", purchaseToken).toString(), "signature-" + purchaseToken);
    }

    public static Purchase own(String productId, String purchaseToken) throws JSONException {
        Purchase purchase = purchase(productId, purchaseToken);
        BillingClient.sOwned.add(purchase);
        return purchase;
    }

    public static boolean isOwned(String purchaseToken) {
        for (Purchase purchase : BillingClient.sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return true;
            }
        }
        return false;
    }

    public static void clear() {
        BillingClient.sOwned.clear();
    }
}
