/*
 * Immutable purchasable product built by merging the amounts and yen price from a
 * ParrotPurchaseProduct with the price text, title, description and type from SkuDetails.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.parrot.util.SkuDetails;

/**
 * 課金可能なプロダクト。
 */

public final class ParrotProduct extends Loggable {
    public final String productId;
    public final int paidAmount;
    public final int earnedAmount;
    public final int additionalAmount;
    public final int price;
    public final int priceJPY;
    public final String priceString;
    public final String title;
    public final String description;
    public final String itemType;

    public ParrotProduct(String productId, ParrotPurchaseProduct validProduct, SkuDetails skuDetails) {
        this.productId = productId;
        paidAmount = validProduct.paidAmount;
        earnedAmount = validProduct.earnedAmount;
        additionalAmount = validProduct.additionalAmount;
        // price and priceJPY both hold validProduct.priceJPY, while priceString is the store's
        // formatted text and is not derived from these ints.
        price = validProduct.priceJPY;
        priceJPY = price;
        priceString = skuDetails.getPrice();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        itemType = skuDetails.getType();
    }
}
