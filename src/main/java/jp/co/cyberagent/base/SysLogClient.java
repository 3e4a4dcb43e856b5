/*
 * Uploads SysLog entries using only the behavior inherited from AbstractLogClient.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.SysLog;

public class SysLogClient extends AbstractLogClient<SysLog> {

    public SysLogClient(Mine mine, MineLogApi api, AsyncDao<SysLog> dao, SysLog log) {
        super(mine, api, dao, log);
    }
}
