package jp.co.cyberagent.base.dto;

/**
 * The body of every Parrot API request: the server dispatches on method.
 */
public class ParrotApiBody<T extends Loggable> extends Loggable {
    public String method;
    public T data;
}
