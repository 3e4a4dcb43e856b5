/*
 * Request that charges a purchase: the user's token, the store's purchase data and signature, the
 * tid that registration returned, and a log that is always present.
 */
package jp.co.cyberagent.base.dto;

/**
 * 課金: ストアの購入データと署名を、登録で受け取ったトランザクション ID と送る.
 */
public class ParrotPurchaseCharge extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public final Purchase purchase = new Purchase();
    public final ParrotLog log = new ParrotLog();

    public static class Purchase extends Loggable {
        public String purchaseData;
        public String signature;
        public String tid;
    }
}
