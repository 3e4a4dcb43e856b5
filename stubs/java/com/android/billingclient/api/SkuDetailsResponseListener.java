package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the billing library's SKU details listener (see {@link BillingClient}).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
