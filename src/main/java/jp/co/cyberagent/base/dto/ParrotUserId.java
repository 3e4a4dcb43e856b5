/*
 * Holds a user's uid string, which stays null until it is set.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザ ID.
 */
public class ParrotUserId extends Loggable {
    public String uid;
}
