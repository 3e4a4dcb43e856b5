/*
 * Holds the tid that a later charge request must send back.
 */
package jp.co.cyberagent.base.dto;

/**
 * 購入の登録のレスポンス.
 */
public class ParrotPurchaseTransactionId extends Loggable {
    public String tid;
}
