package jp.co.cyberagent.base.dto;

/**
 * A purchase handed to the game: its data as JSON and its signature.
 */
public class ParrotPurchaseDataSignature extends Loggable {
    public String purchaseData;
    public String signature;
}
