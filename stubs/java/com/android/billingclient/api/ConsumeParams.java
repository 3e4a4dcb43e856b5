package com.android.billingclient.api;

/**
 * STAND-IN for the billing library's consume request (see {@link BillingClient}).
 */
public class ConsumeParams {
    private String mPurchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
