/*
 * A BodyParser that passes each body and target class straight to JsonUtil.toObject and adds no
 * handling of its own.
 */
package jp.co.cyberagent.base.api;

import java.io.IOException;

import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Parses response bodies as JSON.
 */
public class GsonBodyParser implements BodyParser {
    @Override
    public <T> T parse(String body, Class<T> type) throws IOException {
        return JsonUtil.toObject(body, type);
    }
}
