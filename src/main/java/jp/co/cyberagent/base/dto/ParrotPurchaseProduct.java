/*
 * Amounts and yen price of one product, each zero unless the server sends it.
 */
package jp.co.cyberagent.base.dto;

/**
 * サーバが扱う課金プロダクト.
 */
public class ParrotPurchaseProduct extends Loggable {
    public int paidAmount;
    public int earnedAmount;
    public int additionalAmount;
    public int priceJPY;
}
