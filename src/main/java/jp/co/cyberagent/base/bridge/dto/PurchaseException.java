package jp.co.cyberagent.base.bridge.dto;

/**
 * A purchase error sent across the bridge, with the original JSON of the purchase it concerns.
 */
public class PurchaseException extends BridgeException {
    public String purchaseData;
}
