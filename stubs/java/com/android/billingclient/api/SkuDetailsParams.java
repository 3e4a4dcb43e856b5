package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the billing library's SKU details request (see {@link BillingClient}).
 */
public class SkuDetailsParams {
    private List<String> mSkusList;
    private String mSkuType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    String getSkuType() {
        return mSkuType;
    }

    public static final class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
