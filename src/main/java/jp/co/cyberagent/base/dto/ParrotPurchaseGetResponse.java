package jp.co.cyberagent.base.dto;

/**
 * 購入の取得のレスポンス (ParrotApi.purchaseGet). No job reads it, so it carries no fields yet.
 */
public class ParrotPurchaseGetResponse extends Loggable {
}
