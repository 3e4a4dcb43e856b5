/*
 * Serialized with ameba and overwrite; overwrite is false unless set.
 */
package jp.co.cyberagent.base.dto;

/**
 * Ameba migration credentials.
 */
public class ParrotAmebaMigrationCreateToken extends Loggable {
    public String ameba;
    public boolean overwrite;
}
