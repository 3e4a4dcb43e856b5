package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the billing library's owned purchases listener (see {@link BillingClient}).
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
