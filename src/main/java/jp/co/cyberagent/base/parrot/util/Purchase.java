package jp.co.cyberagent.base.parrot.util;

import org.json.JSONException;

import jp.co.cyberagent.base.dto.ParrotProduct;

/**
 * A store purchase in a form that crosses the engine bridge as JSON and comes back: the store's
 * purchase JSON and signature, and the product bought when known.
 */
public class Purchase {
    public final String originalJson;
    public final String signature;
    public final ParrotProduct product;

    public Purchase(com.android.billingclient.api.Purchase purchase) {
        this(purchase, null);
    }

    public Purchase(com.android.billingclient.api.Purchase purchase, ParrotProduct product) {
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
        this.product = product;
    }

    public String getSignature() {
        return signature;
    }

    /** The store's purchase again, from the JSON and signature kept. */
    public com.android.billingclient.api.Purchase toBillingPurchase() throws JSONException {
        return new com.android.billingclient.api.Purchase(originalJson, signature);
    }
}
