package jp.co.cyberagent.base.dto.mine;

import java.util.Map;

/**
 * A simple log: its fields as one map, nested by key.
 */
public class MapMineLog extends AbstractMineLog {
    public Map<String, Object> map;
}
