package jp.co.cyberagent.base.dto.mine;

import jp.co.cyberagent.base.async2.BaseEntity;

/**
 * A log kept in a local table until it is posted under its mine id.
 */
public abstract class AbstractMineLog extends BaseEntity {
    public String mine_id;
}
