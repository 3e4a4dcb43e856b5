/*
 * Request that registers a product purchase before charging; the tid the server returns is then
 * sent in ParrotPurchaseCharge.
 */
package jp.co.cyberagent.base.dto;

/**
 * 購入の登録: 課金前にトランザクション ID を受け取る.
 */
public class ParrotPurchaseRegister extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public final Purchase purchase = new Purchase();

    public static class Purchase extends Loggable {
        public String productId;
        public String description;
    }
}
