package jp.co.cyberagent.base.dto;

/**
 * 購入の取得 (ParrotApi.purchaseGet). No job sends it, so it carries no fields yet.
 */
public class ParrotPurchaseGet extends Loggable {
}
