package jp.co.cyberagent.base.api;

import java.io.IOException;

/**
 * Turns a response body's text into an object of the given class.
 */
public interface BodyParser {
    <T> T parse(String body, Class<T> type) throws IOException;
}
