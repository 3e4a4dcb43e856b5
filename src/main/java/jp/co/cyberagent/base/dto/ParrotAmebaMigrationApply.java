/*
 * Request data: log starts null; migration starts as empty Ameba credentials.
 */
package jp.co.cyberagent.base.dto;

/**
 * Ameba 引き継ぎの申請.
 */
public class ParrotAmebaMigrationApply extends Loggable {
    public ParrotLog log;
    public ParrotAmebaMigrationCreateToken migration = new ParrotAmebaMigrationCreateToken();
}
