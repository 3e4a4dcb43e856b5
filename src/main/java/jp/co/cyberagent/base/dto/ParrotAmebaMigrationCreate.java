/*
 * The user token object can't be replaced, only filled in; the migration credentials can be
 * swapped.
 */
package jp.co.cyberagent.base.dto;

/**
 * Ameba 引き継ぎの作成.
 */
public class ParrotAmebaMigrationCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotAmebaMigrationCreateToken migration = new ParrotAmebaMigrationCreateToken();
}
