/*
 * Builds a SysLogClient around one system log record. mineId is fixed by the constructor, while
 * the fluent setters store application id, action type, user token and contents. build copies
 * these into a new SysLog with a generated uuid, current time, level "info", device id and client
 * address.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.DateUtil;

public class SysLogBuilder {

	private static final String TAG = "jp.co.cyberagent.base.SysLogBuilder";
	private static final String LEVEL = "info";
	private static final SysLog[] EMPTY_LOG = new SysLog[]{};

	private Mine mine;
	private MineLogApi mMineApi = null;
	private AsyncDao<SysLog> mAsyncDaoAdapter = null;

	private String mineId = null;
	private String applicationId = null;
	private String actionType = null;
	private String userToken = null;
	private Map<String, Object> contents = null;

	public SysLogBuilder(Mine mine, String mineId, AsyncDao<SysLog> asyncDaoAdapter) {
		this.mine = mine;
		this.mAsyncDaoAdapter = asyncDaoAdapter;
		this.mineId = mineId;
		this.mMineApi = new MineLogApi();
	}

	public SysLogClient build() {
		// Each build creates a fresh SysLog with a new uuid and timestamp; a setter that was never
		// called leaves its value null here.
		SysLog log = newSysLog(applicationId, actionType, userToken, contents);
		return new SysLogClient(mine, mMineApi, mAsyncDaoAdapter, log);
	}

	public SysLogBuilder actionType(@NonNull String actionType) {
		this.actionType = actionType;
		return this;
	}

	public SysLogBuilder applicationId(@NonNull String applicationId) {
		this.applicationId = applicationId;
		return this;
	}

	public SysLogBuilder contents(@NonNull Map<String, Object> contents) {
		this.contents = contents;
		return this;
	}

	public SysLogBuilder userToken(@NonNull String userToken) {
		this.userToken = userToken;
		return this;
	}

	private SysLog newSysLog(@NonNull String application_id, @NonNull String action_type, @NonNull String user_token, @NonNull Map<String, Object> contents) {
		SysLog log = new SysLog();
		log.uuid = UUID.randomUUID().toString();
		log.time = DateUtil.format(new Date());
		log.level = SysLogBuilder.LEVEL;
		log.application_id = application_id;
		log.mine_id = mineId;
		log.action_type = action_type;
		// Stays an empty string when the settings return no device id.
		log.device_id = "";
		if (mine.getSettings().getParrotDeviceId() != null) {
			log.device_id = mine.getSettings().getParrotDeviceId();
		}
		log.user_token = user_token;
		// Passes every AddressType to the address lookup.
		log.client_ip = NetworkAddressHelper.getAddress(NetworkAddressHelper.AddressType.values());
		log.contents = contents;
		return log;
	}
}
