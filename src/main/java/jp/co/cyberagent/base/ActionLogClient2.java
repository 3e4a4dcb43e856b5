/*
 * Specializes AbstractLogClient for ActionLog entries; the constructor forwards all four arguments
 * unchanged to the superclass.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;

public class ActionLogClient2 extends AbstractLogClient<ActionLog> {
    public ActionLogClient2(
            Mine mine,
            MineLogApi api,
            AsyncDao<ActionLog> db,
            ActionLog actionLog) {
        super(mine, api, db, actionLog);
    }
}
