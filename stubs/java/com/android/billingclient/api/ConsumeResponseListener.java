package com.android.billingclient.api;

/**
 * STAND-IN for the billing library's consume listener (see {@link BillingClient}).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
