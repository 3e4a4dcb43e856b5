package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the billing library's SKU details, read from their JSON (see {@link BillingClient}).
 */
public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }
}
