package jp.co.cyberagent.base.dto;

/**
 * 購入の取得 (ParrotApi.purchaseGet). Nothing calls purchaseGet, so it carries no fields.
 */
public class ParrotPurchaseGet extends Loggable {
}
