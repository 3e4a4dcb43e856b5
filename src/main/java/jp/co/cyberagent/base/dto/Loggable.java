package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Base class of the DTOs: their text form is their JSON, for the logs.
 */
public class Loggable {
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
