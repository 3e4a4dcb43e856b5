/*
 * Asks for the product list; it sends only the user's token.
 */
package jp.co.cyberagent.base.dto;

/**
 * 課金プロダクト一覧の取得.
 */
public class ParrotPurchaseProductList extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
}
