package jp.co.cyberagent.base.bridge.dto;

/**
 * The error sent across the bridge: the domain and status of an API error, and a message.
 */
public class BridgeException {
    public String domain;
    public int code;
    public String message;
}
