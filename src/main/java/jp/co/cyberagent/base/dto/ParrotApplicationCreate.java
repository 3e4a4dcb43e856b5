/*
 * Carries only a log, which stays null until the caller sets it.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザトークンの発行.
 */
public class ParrotApplicationCreate extends Loggable {
    public ParrotLog log;
}
