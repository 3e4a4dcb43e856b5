package jp.co.cyberagent.base.dto;

/**
 * Migration credentials: an id and password, and the connect key the server issues.
 */
public class ParrotMigrationIdPass extends Loggable {
    public String id;
    public String pass;
    public String key;
}
