package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the billing library's purchase, read from its JSON and signature (see
 * {@link BillingClient}).
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /** The one product bought, under "productId". */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        if (mParsedJson.has("productId")) {
            skus.add(mParsedJson.optString("productId"));
        }
        return skus;
    }

    public String getOrderId() {
        return mParsedJson.optString("orderId");
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return mParsedJson.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }
}
