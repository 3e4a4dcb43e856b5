/*
 * Request that issues a migration token; it carries only the user's token.
 */
package jp.co.cyberagent.base.dto;

/**
 * 引き継ぎトークンの発行.
 */
public class ParrotMigrationCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
}
