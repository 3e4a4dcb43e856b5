/*
 * Keeps a billing-library purchase, wrapped in the project's own Purchase type, together with its
 * signature so the purchase can be processed again.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.parrot.util.Purchase;

/**
 * 購入データの再処理の為に利用するデータ
 */

public class ParrotPurchaseRecovery {
    public final Purchase purchaseData;
    public final String signature;

    public ParrotPurchaseRecovery(com.android.billingclient.api.Purchase purchase) {
        purchaseData = new Purchase(purchase);
        signature = purchase.getSignature();
    }
}
