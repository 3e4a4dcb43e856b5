package jp.co.cyberagent.base.dto;

/**
 * 購入の取得のレスポンス (ParrotApi.purchaseGet). Nothing calls purchaseGet, so it carries no fields.
 */
public class ParrotPurchaseGetResponse extends Loggable {
}
