/*
 * Request that issues a user-id migration; it carries only the user's token.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザ ID 引き継ぎの発行.
 */
public class ParrotUserMigrationCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
}
